package cn.zalvotec.device.data.remote.model;

import java.io.Serializable;
import java.util.List;

/**
 * An agent of the tree. state is the screen's: 0 expanded, 1 has children and collapsed, 2 no
 * children; subAgentList is built by the screen from ParentID.
 */
public class AgentModel implements Serializable {
    public int AgentID;
    public String AgentName;
    public int ParentID;
    public int AgentLevel;
    public int state;
    public List<AgentModel> subAgentList;
}
