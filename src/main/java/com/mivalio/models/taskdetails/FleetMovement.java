package com.mivalio.models.taskdetails;

import java.io.Serializable;

/**
 * One point of the agent's path for a task. No caller reads any of its members.
 */
public class FleetMovement implements Serializable {
}
