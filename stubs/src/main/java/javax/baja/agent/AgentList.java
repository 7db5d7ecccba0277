// Stand-in for the host framework's javax.baja.agent.AgentList: written from the project's calls.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

/** The ordered agents offered for an object. */
public class AgentList
{
	public void add(String agentId) { agents.add(new AgentInfo(agentId)); }

	public AgentInfo[] list() { return agents.toArray(new AgentInfo[0]); }

	public void remove(AgentInfo info) { agents.remove(info); }

	private final List<AgentInfo> agents = new ArrayList<>();
}
