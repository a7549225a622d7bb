/*
 * Supplies the concrete AgentDatabase that Room instantiates. It builds the SQLite open helper
 * with the version-2 schema, registers both tables with the invalidation tracker and hands out one
 * lazily created DAO of each kind. When a file is opened, RoomOpenHelper uses the delegate to
 * create the tables in a new file, drop them for destructive fallback, and check that existing
 * tables match the entity definitions. clearAllTables empties both tables in one transaction and
 * then compacts the file.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AgentDatabase_Impl extends AgentDatabase {
  /**
   * volatile so that the unsynchronized first check in agentDao sees a fully built DAO published
   * by another thread.
   */
  private volatile AgentDao _agentDao;

  private volatile ParentDao _parentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 2, the same version AgentDatabase declares.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_agent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        // Enforces one tb_agent_data row per agentid; tb_parent_data gets no such index.
        _db.execSQL("CREATE UNIQUE INDEX `index_tb_agent_data_agentid` ON `tb_agent_data` (`agentid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_parent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity string that is also passed to RoomOpenHelper below, so later
        // opens can compare against it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6d07dbdbd422a18fba9f9a0e9a0d59cd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when Room falls back to destructive migration, after which createAllTables
        // rebuilds the schema.
        _db.execSQL("DROP TABLE IF EXISTS `tb_agent_data`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_parent_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the builder callbacks run, so a
        // callback can already query and be observed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbAgentData = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the primary-key position: 1 for _id and 0 for columns outside the
        // key.
        _columnsTbAgentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbAgentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        _columnsTbAgentData.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAgentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAgentData = new HashSet<TableInfo.Index>(1);
        _indicesTbAgentData.add(new TableInfo.Index("index_tb_agent_data_agentid", true, Arrays.asList("agentid")));
        final TableInfo _infoTbAgentData = new TableInfo("tb_agent_data", _columnsTbAgentData, _foreignKeysTbAgentData, _indicesTbAgentData);
        final TableInfo _existingTbAgentData = TableInfo.read(_db, "tb_agent_data");
        // Any difference in columns, types, nullability, keys or indices stops the open with an
        // exception that prints both layouts.
        if (! _infoTbAgentData.equals(_existingTbAgentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_agent_data(cn.zalvotec.device.data.local.AgentBean).\n"
                  + " Expected:\n" + _infoTbAgentData + "\n"
                  + " Found:\n" + _existingTbAgentData);
        }
        final HashMap<String, TableInfo.Column> _columnsTbParentData = new HashMap<String, TableInfo.Column>(2);
        _columnsTbParentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbParentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbParentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbParentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbParentData = new TableInfo("tb_parent_data", _columnsTbParentData, _foreignKeysTbParentData, _indicesTbParentData);
        final TableInfo _existingTbParentData = TableInfo.read(_db, "tb_parent_data");
        if (! _infoTbParentData.equals(_existingTbParentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_parent_data(cn.zalvotec.device.data.local.ParentBean).\n"
                  + " Expected:\n" + _infoTbParentData + "\n"
                  + " Found:\n" + _existingTbParentData);
        }
      }
    }, "6d07dbdbd422a18fba9f9a0e9a0d59cd", "32a56dc0c318916fca840aace5d7c628");
    // Uses the file name and helper factory chosen by the builder, here account_agent_data.db.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers both tables so that observers named by table, as in the DAOs' queryList, are
    // notified after writes to them.
    return new InvalidationTracker(this, "tb_agent_data","tb_parent_data");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the builder here does not allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_agent_data`");
      _db.execSQL("DELETE FROM `tb_parent_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint writes the logged changes back into the main file before VACUUM
      // shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside an open transaction, so it is skipped when this call was nested
      // in an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AgentDao agentDao() {
    // Fast path without locking; the synchronized block checks again so that two threads racing
    // here still share one AgentDao_Impl.
    if (_agentDao != null) {
      return _agentDao;
    } else {
      synchronized(this) {
        if(_agentDao == null) {
          _agentDao = new AgentDao_Impl(this);
        }
        return _agentDao;
      }
    }
  }

  @Override
  public ParentDao parentDao() {
    // Same lazy, double-checked creation as agentDao, here for ParentDao_Impl.
    if (_parentDao != null) {
      return _parentDao;
    } else {
      synchronized(this) {
        if(_parentDao == null) {
          _parentDao = new ParentDao_Impl(this);
        }
        return _parentDao;
      }
    }
  }
}
