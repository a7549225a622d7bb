/*
 * Implements AgentDao against one RoomDatabase by turning each call into SQL on tb_agent_data. The
 * constructor prepares three reusable statement helpers: an INSERT OR REPLACE adapter, a
 * delete-by-_id adapter and a shared whole-table delete. Each write runs inside its own
 * transaction, so a list is applied completely or not at all. Reads map cursor rows to AgentBean
 * by column name, and queryList wraps that mapping in a LiveData that reruns when the invalidation
 * tracker reports a change to tb_agent_data.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class AgentDao_Impl implements AgentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAgentBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAgentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public AgentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgentBean = new EntityInsertionAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so a new bean gets the next autoincrement key, while
        // a nonzero _id replaces that row; a clash on the unique agentid index also replaces, so
        // inserting agentid 7 with _id 0 when agentid 7 exists deletes the old row and adds one
        // with a fresh key.
        return "INSERT OR REPLACE INTO `tb_agent_data`(`_id`,`agentid`,`state`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
        stmt.bindLong(3, value.state);
      }
    };
    this.__deletionAdapterOfAgentBean = new EntityDeletionOrUpdateAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is bound, so the other fields of the passed bean are ignored.
        return "DELETE FROM `tb_agent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_agent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<AgentBean> agentBeans) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back every
    // row of the list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgentBean.insert(agentBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<AgentBean> agents) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per bean and sums the changed-row counts; a bean whose
      // _id is not in the table adds 0.
      int _total = __deletionAdapterOfAgentBean.handleMultiple(agents);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // The shared statement is compiled once and reused, and it is released only after the
    // transaction ends, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AgentBean>> queryList() {
    final String _sql = "select * from tb_agent_data order by _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<AgentBean>>() {
      // Created on the first compute and registered weakly, so the tracker alone does not keep
      // this LiveData alive; onInvalidated marks the value stale and triggers another compute.
      private Observer _observer;

      @Override
      protected List<AgentBean> compute() {
        if (_observer == null) {
          _observer = new Observer("tb_agent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          // Presized to the row count, so an empty table yields an empty list, not null.
          final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AgentBean _item;
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            // The constructor takes no key, so _id is read and set afterwards.
            _item = new AgentBean(_tmpAgentid,_tmpState);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item._id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every recompute, so it goes back to Room's pool only when
        // this LiveData source is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<AgentBean> queryForDelete() {
    final String _sql = "select * from tb_agent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocks the caller until all rows are read; with no ORDER BY, positions in the list are not
    // tied to _id by the query.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AgentBean _item;
        final int _tmpAgentid;
        _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item = new AgentBean(_tmpAgentid,_tmpState);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike queryList, the query is released here because it is used only once.
      _statement.release();
    }
  }
}
