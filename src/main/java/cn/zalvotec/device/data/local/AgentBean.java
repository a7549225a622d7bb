/*
 * Room entity mapping tb_agent_data rows: a generated key, an agent id and that agent's integer
 * state.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_agent_data"
        , indices = {@Index(value = {"agentid"}, unique = true)})
public class AgentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;
    public int state;

    // Leaves _id at 0, which the insert statement turns into NULL so SQLite assigns a new key.
    public AgentBean(int agentid, int state) {
        this.agentid = agentid;
        this.state = state;
    }
}
