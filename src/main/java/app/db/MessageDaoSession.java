/*
 * Builds the DAO for message beans on top of a config map from MessageDaoMaster. Each session
 * clones the config and sets up its own identity scope with the requested type. It then registers
 * the DAO under MessageBean, so the base session's generic entity calls are routed to it.
 */
package app.db;

import com.weldalia.sweetmechat.greendao.MessageBeanDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session
 */
public class MessageDaoSession extends AbstractDaoSession {

    public final DaoConfig messageDaoConfig;

    public final MessageBeanDao messageBeanDao;

    public MessageDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope rather than sharing state with the
        // master's map.
        messageDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messageBeanDao = new MessageBeanDao(messageDaoConfig, this);

        // Links the entity class to its DAO for the base class's generic insert, load and delete
        // methods.
        registerDao(MessageBean.class, messageBeanDao);
    }

    /**
     * Drops cached entities, so later queries build fresh objects from the database.
     */
    public void clearIdentityScope() {
        messageDaoConfig.clearIdentityScope();
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }
}
