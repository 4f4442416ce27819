package com.atlassian.core.task;

// Stand-in for the host's Task: a piece of work for a task queue.
public interface Task
{
	void execute() throws Exception;
}
