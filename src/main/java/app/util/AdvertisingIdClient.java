/*
 * Reads the Google Play services advertising ID by binding to its service and issuing raw binder
 * transactions. fetchAdvertisingInfo binds with a ServiceBinderConnection, which hands the binder
 * from the connection callback to the waiting caller through a one-slot queue.
 * AdvertisingIdInterface then sends the ID and limit-tracking requests, and the results are packed
 * into an AdvertisingIdInfo. Callers must run fetchAdvertisingInfo off the main thread.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/*
绑定Google Play服务获取Advertising ID
 */
public class AdvertisingIdClient {

  public static AdvertisingIdInfo fetchAdvertisingInfo(Context context) throws Exception {
    // The binder handoff blocks, and ServiceConnection callbacks arrive on the main thread, so
    // waiting there could never receive the binder.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("gaid main exception");
    }

    try {
      // getPackageInfo throws when the Play Store package is not installed, and that exception
      // reaches the caller unchanged.
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
    } catch (Exception fallbackException) {
      throw fallbackException;
    }

    AdvertisingIdClient.ServiceBinderConnection serviceConnection = new AdvertisingIdClient.ServiceBinderConnection();
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");

    try {
      // A false result falls through to the IOException below.
      if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
        AdvertisingIdClient.AdvertisingIdInterface service;
        try {
          // Blocks this worker thread until onServiceConnected puts the binder into the queue.
          IBinder binder = serviceConnection.takeBinder();
          service = new AdvertisingIdClient.AdvertisingIdInterface(binder);
          // Both transactions go to the same binder, the ID first and then the limit-tracking
          // flag.
          return new AdvertisingIdClient.AdvertisingIdInfo(service.getId(), service.isLimitAdTrackingEnabled(true));
        } catch (Exception exception) {
          throw exception;
        } finally {
          // Runs after the return as well as after a failure, so the binding is always released
          // once bindService has succeeded.
          context.unbindService(serviceConnection);
        }
      }

      throw new IOException("Google Play connection failed");
    } catch (Exception exception) {
      throw exception;
    }
  }

  public static final class ServiceBinderConnection implements ServiceConnection {
    /**
     * Capacity 1 holds the single binder passed from the connection callback to takeBinder.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean consumed = false;

    public ServiceBinderConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // An interruption while waiting to put is swallowed, so the binder is then never queued.
        this.binderQueue.put(service);
      } catch (InterruptedException interruptedException) {
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * One-shot: the first call waits for the binder, and any later call throws
     * IllegalStateException instead of waiting again.
     */
    public IBinder takeBinder() throws InterruptedException {
      if (this.consumed) {
        throw new IllegalStateException();
      } else {
        this.consumed = true;
        return this.binderQueue.take();
      }
    }

  }

  public static final class AdvertisingIdInterface implements IInterface {
    public IBinder remote;

    public AdvertisingIdInterface(IBinder pRemote) {
      this.remote = pRemote;
    }

    @Override
    public IBinder asBinder() {
      return this.remote;
    }

    public boolean isLimitAdTrackingEnabled(boolean isDisable) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean limitAdTracking;
      try {
        // The request Parcel carries the interface token, then the boolean as an int (1 or 0), and
        // is sent as transaction code 2; the reply carries an exception header and then an int,
        // where any nonzero value means true.
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        data.writeInt(isDisable ? 1 : 0);
        this.remote.transact(2, data, reply, 0);
        reply.readException();
        limitAdTracking = 0 != reply.readInt();
      } finally {
        // Both Parcels are returned to the pool whether the transaction succeeds or throws.
        reply.recycle();
        data.recycle();
      }

      return limitAdTracking;
    }

    public String getId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String id;
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // Transaction code 1 carries only the token, and the reply's string after the exception
        // header is the ID.
        this.remote.transact(1, data, reply, 0);
        reply.readException();
        id = reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }

      return id;
    }
  }

  public static final class AdvertisingIdInfo {
    public final String advertisingId;
    public final boolean limitAdTracking;

    public AdvertisingIdInfo(String pAdvertisingId, boolean pLimitAdTrackingEnabled) {
      this.advertisingId = pAdvertisingId;
      this.limitAdTracking = pLimitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
      return this.advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
      return this.limitAdTracking;
    }
  }
}
