/*
 * Holds eight String values parsed by Gson or passed to the constructor: accessKey,
 * secretAccessKey and sessionToken, bucketName and bucketProductionName, region, expireSecond and
 * urlPrefix. Even expireSecond is text, so callers that need a number must parse it and handle
 * null or bad input. The class only stores and returns the values; it builds no URL and checks
 * nothing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class OssCredentials {

    /**
     * Any key missing from the JSON leaves its field null.
     */
    @SerializedName("accessKey")
    public String accessKey;
    @SerializedName("bucketName")
    public String bucketName;
    @SerializedName("bucketProductionName")
    public String bucketProductionName;
    @SerializedName("expireSecond")
    public String expireSecond;
    @SerializedName("region")
    public String region;
    @SerializedName("secretAccessKey")
    public String secretAccessKey;
    @SerializedName("sessionToken")
    public String sessionToken;
    @SerializedName("urlPrefix")
    public String urlPrefix;

    /**
     * Parameter order is bucketName, accessKey, secretAccessKey, sessionToken, region,
     * expireSecond, bucketProductionName, urlPrefix, which differs from field order; since all
     * eight are Strings, a swapped argument compiles and only fails at use.
     */
    public OssCredentials(String bucketName, String accessKey, String secretAccessKey,
                          String sessionToken, String region, String expireSecond, String bucketProductionName,
                          String urlPrefix) {
        this.bucketName = bucketName;
        this.accessKey = accessKey;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.region = region;
        this.expireSecond = expireSecond;
        this.bucketProductionName = bucketProductionName;
        this.urlPrefix = urlPrefix;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketProductionName() {
        return bucketProductionName;
    }

    public String getExpireSecond() {
        return expireSecond;
    }

    public String getRegion() {
        return region;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * Setters replace one value each with no checks, so one instance can be changed after
     * construction.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setBucketProductionName(String bucketProductionName) {
        this.bucketProductionName = bucketProductionName;
    }

    public void setExpireSecond(String expireSecond) {
        this.expireSecond = expireSecond;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }
}
