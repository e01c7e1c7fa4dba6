/*
 * Keeps a shared registry of message queues by name, with one instance lazily created by
 * getInstance. createQueue only makes a queue; getQueue finds it after putQueue stores it, and
 * unknown names return null.
 */
package tw.org.seldeno.factory;

import java.util.HashMap;

import tw.org.seldeno.component.MessageQueue;

public class MessageQueueFactory {
	
	private static MessageQueueFactory instance = null;
	
	private HashMap<String, MessageQueue> queues;
	
	public MessageQueueFactory() {
		queues = new HashMap<String, MessageQueue>();
	}
	
	public static MessageQueueFactory getInstance() {
		if ( instance == null ) {
			instance = new MessageQueueFactory();
		}

		return instance;
	}
	
	public MessageQueue createQueue() {
		return new MessageQueue();
	}
	
	public MessageQueue getQueue(String queueName) {
		return queues.get(queueName);
	}
	
	public void putQueue(String queueName, MessageQueue queue) {
		queues.put(queueName, queue);
	}
}
