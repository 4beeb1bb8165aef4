package com.wellebex.net;

import android.content.Context;
import android.util.Log;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class NetClient {

	private NetClientConfig config;
	public Context context;
	private static final String TAG ="NetClient";
	public NetClient(Context context,NetClientConfig config) {
		this.config = config;
		// Capacity 200 with fair ordering. put blocks the caller while 200 requests are pending.
		queue=new ArrayBlockingQueue<Request>(200,true);
		processor = new RequestProcessor(this);
		this.context = context;
		new CookieManager();
		// Must come after the queue is created, because init builds the worker thread that reads
		// it. The thread is not started until start().
		init();
		
	}
	public RequestProcessor getProcessor() {
		
		return processor;
	}
	
	public NetClientConfig getNetClientConfig(){
		return this.config;
	}

	
	public void clearQueue() {
		// Each pending request gets destory() before the queue is emptied, so none of them is
		// executed.
		synchronized (queue) {
			if (queue != null) {
				Iterator<Request> it = queue.iterator();
				while (it.hasNext()) {
					Request req = it.next();
					req.destory();
				}
				queue.clear();
			}
		}
	}
	
	
	// Request Queue
	private final ArrayBlockingQueue<Request> queue;

	private Vector<NetClientListener> listeners = new Vector<NetClientListener>();;

	public String host = null;

	public int port = 80;

	public String protocol = "http";

	
	private boolean done;
	
	private RequestProcessor processor;
	
	
	private Thread hsmlWriterThread;
	
	 //需要缓存的请求
    private HashMap<String, byte[]> cache = new HashMap<String, byte[]>();  
    
    //是否有缓存
    public boolean cacheOn=true;
    
    
    /**
     * 写入缓存
     * @param request
     * @param url
     * @param data
     */
    public void saveCache(Request request, String url,byte[] data){
    	// Keyed by URL. Uses this object's cacheOn, which defaults to true, not
    	// NetClientConfig.cacheOn. Requests with contentType COMMON are never cached.
    	if(cacheOn && request.contentType != Request.COMMON){
       		 cache.put(url, data);
    	}
    }
    
    public void sendPacket(Request request) {
    	if(!done){
    		try {
				if (cacheOn) {
					// contentType RES with a cached URL is answered at once on the caller's thread
					// and never reaches the queue.
					if(request.contentType == Request.RES){
						if(cache.containsKey(request.getURI().toString())){
	                		request.notifyListeners(cache.get(request.getURI().toString()));
						}else{
							queue.put(request);
						}
					}else{
						queue.put(request);
					}
				} else {
					queue.put(request);
				}
            }
            catch (Exception ie) {
                ie.printStackTrace();
                return;
            }
            // Wakes the worker waiting in nextRequest.
            synchronized (queue) {
                queue.notifyAll();
            }
    	}
    }
    

	private void init() {
		done = false;
		hsmlWriterThread = new Thread() {
			public void run() {
				send(this);
			}
		};
		// Daemon, so the worker does not keep the process alive.
		hsmlWriterThread.setDaemon(true);
	}

	
    private Request nextRequest() {
        Request request = null;
        // Returns null only once done is set. Otherwise it waits on the queue monitor until
        // sendPacket or stop calls notifyAll.
        for (; !done ; ) {
            try {
                // Looks at the queue and waits under the same lock, so a sendPacket in between
                // cannot notify before the wait.
                synchronized (queue) {
                    request = queue.poll();
                    if ( request != null ) {
                        break;
                    }
                    queue.wait();
                }
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        return request;
    }
	
	
	private void send(Thread thisThread) {
		Request request = null;
        // As long as we're supposed to run and we're still registered as the HSML writer...
        try {
            // Exits when stopped, or when another thread has replaced this one as
            // hsmlWriterThread.
            for (; !done && hsmlWriterThread == thisThread;) {
                // Send packets until thread is told to stop, or dies.
            	request = nextRequest();
                if (request != null) {
                	processor.execute(request);
                }
            }
            queue.clear();
        }
        catch (Exception e) {
        	e.printStackTrace();
        	// Any exception ends the worker. The current request gets a "Timeout" error and done
        	// is set, so later sendPacket calls are ignored.
        	if(request != null)
        		request.notifyErrorListeners("Timeout");
            if ( !done ) {
                done = true;
            }
        }
	}

	public void start() {
		hsmlWriterThread.start();
	}

	public void stop() {
		done = true;
		// Wakes a waiting worker so it sees done and exits.
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	public void addListener(NetClientListener listener){
		listeners.add(listener);
	}

	public void removeListener(NetClientListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(int id){
		// Listeners must not add or remove listeners inside onChanged, or the Vector iterator
		// throws ConcurrentModificationException.
		Iterator<NetClientListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			NetClientListener listener = iterator.next();
			listener.onChanged(id);
		}
	}
	
	public void notifyListeners(int id,Object message){
		Iterator<NetClientListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			NetClientListener listener = iterator.next();
			listener.onChanged(id,message);
		}
	}

	

}
