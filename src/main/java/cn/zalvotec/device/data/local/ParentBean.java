/*
 * Room entity for tb_parent_data: a generated key and an agent id, with no uniqueness rule on
 * agentid.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_parent_data")
public class ParentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}
