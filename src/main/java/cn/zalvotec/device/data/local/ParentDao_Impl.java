/*
 * Implements ParentDao on tb_parent_data with the same structure as AgentDao_Impl: statement
 * helpers prepared once in the constructor, each write in its own transaction, and cursor rows
 * mapped to ParentBean by column name. queryList returns a LiveData that recomputes whenever the
 * invalidation tracker reports a change to tb_parent_data.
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
public class ParentDao_Impl implements ParentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfParentBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfParentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public ParentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParentBean = new EntityInsertionAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an _id of 0 to NULL so the row gets a fresh autoincrement key; with no
        // unique index on agentid, inserting agentid 7 twice with _id 0 yields two rows.
        return "INSERT OR REPLACE INTO `tb_parent_data`(`_id`,`agentid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
      }
    };
    this.__deletionAdapterOfParentBean = new EntityDeletionOrUpdateAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // Only _id is bound, so agentid on the passed bean does not affect which row is deleted.
        return "DELETE FROM `tb_parent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_parent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<ParentBean> parentBeans) {
    // An exception before setTransactionSuccessful makes endTransaction roll back the whole list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfParentBean.insert(parentBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<ParentBean> agents) {
    __db.beginTransaction();
    try {
      // Sums the per-bean changed-row counts; a bean whose _id is absent contributes 0, so the
      // result can be smaller than the list size.
      int _total = __deletionAdapterOfParentBean.handleMultiple(agents);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // Acquires the cached compiled delete and releases it in finally, after the transaction has
    // ended.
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
  public LiveData<List<ParentBean>> queryList() {
    final String _sql = "select * from tb_parent_data order by _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ParentBean>>() {
      private Observer _observer;

      @Override
      protected List<ParentBean> compute() {
        // Registered lazily and weakly on the first compute; a later write to tb_parent_data calls
        // invalidate, which schedules a fresh compute for active observers.
        if (_observer == null) {
          _observer = new Observer("tb_parent_data") {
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
          // An empty table produces an empty list rather than null.
          final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParentBean _item;
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            // _id is not a constructor argument, so it is copied from the cursor after
            // construction.
            _item = new ParentBean(_tmpAgentid);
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
        // this source is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ParentBean> queryForDelete() {
    final String _sql = "select * from tb_parent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocks the caller until all rows are read; with no ORDER BY, positions in the list are not
    // tied to _id by the query.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
      final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ParentBean _item;
        final int _tmpAgentid;
        _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
        _item = new ParentBean(_tmpAgentid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after its single use, unlike the long-lived query in queryList.
      _statement.release();
    }
  }
}
