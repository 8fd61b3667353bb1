/*
 * Builds a per-session TalkDao from the master's shared config, giving the session its own
 * identity cache of Talk entities.
 */
package com.dravivia.onlinehelp.dao;

import com.dravivia.onlinehelp.bean.Talk;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig talkDaoConfig;

    private final TalkDao talkDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next belongs to this session alone, while other
        // sessions from the same DaoMaster keep theirs.
        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        talkDao = new TalkDao(talkDaoConfig, this);

        registerDao(Talk.class, talkDao);
    }

    public void clear() {
        // Empties the cached Talk instances, so later queries build fresh objects from the
        // database.
        talkDaoConfig.clearIdentityScope();
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }

}
