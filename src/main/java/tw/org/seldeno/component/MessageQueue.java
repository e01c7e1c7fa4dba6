/*
 * Blocking FIFO of strings: put appends and wakes waiters, get waits until an element exists and
 * removes the oldest.
 */
package tw.org.seldeno.component;

import java.util.Vector;

public class MessageQueue 
{
	private Vector<String> queue = new Vector<String>();
	
	
	public MessageQueue()
	{
		this.init();
	}
	
	
	private void init()
	{
		this.queue.clear();
	}
    
	
    public final synchronized void put(String message) 
    {
		queue.add(message);
		notifyAll();
	}

    public final synchronized String get() 
    {
		// The loop rechecks after each wake-up; an interrupt only prints a trace and waiting
		// continues.
		while (queue.size() == 0) 
		{
			this.waitForQueue();
		}
		return queue.remove(0);
	}

	private void waitForQueue() 
	{
		try 
		{
			wait();
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
}
