/*
 * Runs a subclass's run method on a new thread each time start is called.
 */
package com.belrenor.android.net;

abstract public class Connector implements Runnable {
	public void start(){
		Thread thread=new Thread(this);
		thread.start();
	}
	public Connector(){
		
	}
}
