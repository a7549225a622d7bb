/*
 * Keeps one Room database open at a time for the current account, stored as account_agent_data.db
 * and holding the agent and parent tables. getInstance switches databases when the account
 * changes, closing the previous one, and then trims each table on the disk executor once it
 * reaches 2000 rows. The instance methods queue writes on that same executor and skip them if the
 * database has been closed by the time they run, while reads return LiveData.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;

import java.util.List;

@Database(entities = {AgentBean.class, ParentBean.class}, version = 2, exportSchema = false)
public abstract class AgentDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "default";
    // Shared by all callers and replaced whenever getInstance sees a different account.
    private static AgentDatabase sInstance;
    private static String sAccount =DATABASE_NAME;
    // Assigned each time an AgentDatabase is constructed, so a new executor set replaces the
    // previous one on every account switch.
    private static AppExecutors sExecutors;

    public abstract AgentDao agentDao();

    public abstract ParentDao parentDao();

    public AgentDatabase() {
        sExecutors = new AppExecutors();
    }

    public static synchronized AgentDatabase getInstance(@NonNull Context context, String account) {
        LogUtil.e("sAccount " + sAccount + " account " + account);
        // A null or empty account falls back to default, which opens default_agent_data.db.
        if (TextUtils.isEmpty(account)) account = DATABASE_NAME;
        // Account names are compared ignoring case: abc after ABC reuses the open database, while
        // a different name closes it and builds a new one.
        if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
            synchronized (AgentDatabase.class) {
                if (sInstance == null || !sAccount.equalsIgnoreCase(account)) {
                    if (sInstance != null) {
                        sInstance.close();
                        LogUtil.e(account + " 关闭数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    }
                    sAccount = account;
                    sInstance = buildDatabase(context.getApplicationContext(), sAccount);
                    LogUtil.e(sAccount + " 打开数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    // Must follow buildDatabase, whose construction of the instance assigns
                    // sExecutors.
                    sExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Example trim: a table with 2500 rows gives a sublist of positions
                            // 1000 through 2498 in the returned list, so 1499 rows are deleted by
                            // _id; with fewer than 2000 rows nothing is removed.
                            List<AgentBean> agents = sInstance.agentDao().queryForDelete();
                            if (agents.size() >= 2000) {
                                List<AgentBean> delects = agents.subList(1000, agents.size() - 1);
                                int delect = sInstance.agentDao().delectAll(delects);
                                LogUtil.e("删除了" + delect + "条数据");
                            }
                            List<ParentBean> parents = sInstance.parentDao().queryForDelete();
                            if (parents.size() >= 2000) {
                                List<ParentBean> delects = parents.subList(1000, parents.size() - 1);
                                int parentdelect = sInstance.parentDao().delectAll(delects);
                                LogUtil.e("删除了" + parentdelect + "条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    private static AgentDatabase buildDatabase(final Context appContext, String account) {
        // fallbackToDestructiveMigration means opening a file with another schema version drops
        // and recreates both tables, losing their rows.
        return Room.databaseBuilder(appContext, AgentDatabase.class, account + "_agent_data.db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .fallbackToDestructiveMigration()
                .build();
    }

    public LiveData<List<AgentBean>> getAgentList() {
        // Queries through the current singleton rather than this object, so after an account
        // switch it reads the newly opened database.
        return sInstance.agentDao().queryList();
    }

    public void insertAgentList(final List<AgentBean> agentBeans) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The check happens on the executor thread when the task runs, so a write queued
                // before the database closed is dropped without notice.
                if (!isOpen()) return;
                agentDao().insertList(agentBeans);
            }
        });
    }

    public LiveData<List<ParentBean>> getParentList() {
        // When closed, returns a LiveData that never receives a value.
        return isOpen() ? sInstance.parentDao().queryList() : new MutableLiveData();
    }

    public void insertParentList(final List<ParentBean> parentBeans) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (!isOpen()) return;
                parentDao().insertList(parentBeans);
            }
        });
    }

    public void cleanTable() {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (!isOpen()) return;
                // The two deletes run as separate transactions, so a failure in the second leaves
                // tb_agent_data already emptied.
                agentDao().deleteTable();
                parentDao().deleteTable();
            }
        });
    }
}
