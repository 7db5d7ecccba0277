// Stand-in for the host framework's javax.baja.agent.AgentInfo: written from the project's calls.
package javax.baja.agent;

/** One view or menu agent offered for an object, named "module:Type". */
public class AgentInfo
{
	public AgentInfo(String agentId) { this.agentId = agentId; }

	public String getAgentId() { return agentId; }

	public String toString() { return agentId; }

	private final String agentId;
}
