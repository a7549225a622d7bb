/*
 * Room DAO for tb_parent_data that mirrors AgentDao: bulk upsert, delete by key or whole table, an
 * observable ordered read and a one-shot read.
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
public interface ParentDao {
    //批量插入，如果已存在，直接覆盖
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ParentBean> parentBeans);

    //根据传过来的数据进行删除
    @Delete
    int delectAll(List<ParentBean> agents);

    //删除表的全部数据
    @Query("delete from tb_parent_data")
    int deleteTable();

    //查询全部数据，按_id排序
    @Query("select * from tb_parent_data order by _id")
    LiveData<List<ParentBean>> queryList();

    /**
     * Unordered synchronous read that AgentDatabase uses to find rows to trim once the table
     * reaches 2000.
     */
    @Query("select * from tb_parent_data")
    List<ParentBean> queryForDelete();
}
