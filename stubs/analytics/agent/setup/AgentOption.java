/*
 * Stand-in for the Flurry-like analytics agent's session option (analytics.agent.setup).
 */
package analytics.agent.setup;

public enum AgentOption {
    STANDARD
}
