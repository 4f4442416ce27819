package com.atlassian.core.task;

import org.slf4j.LoggerFactory;

// Stand-in for the host's task queues: a task runs at once, as if its queue were flushed straight away.
public class MultiQueueTaskManager
{
	public void addTask(String queue, Task task)
	{
		try
		{
			task.execute();
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(MultiQueueTaskManager.class).error("Task in queue " + queue + " failed", e);
		}
	}
}
