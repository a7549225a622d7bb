/*
 * Room DAO contract for tb_agent_data: bulk upsert, delete by entity key or whole table, and an
 * observable or one-shot read of every row.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AgentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<AgentBean> agentBeans);

    /**
     * Matches rows by _id only and returns how many were removed.
     */
    @Delete
    int delectAll(List<AgentBean> agents);

    @Query("delete from tb_agent_data")
    int deleteTable();

    @Query("select * from tb_agent_data order by _id")
    LiveData<List<AgentBean>> queryList();

    @Query("select * from tb_agent_data")
    List<AgentBean> queryForDelete();
}
