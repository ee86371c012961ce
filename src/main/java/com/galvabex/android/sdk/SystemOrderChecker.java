/*
 * Polls a remote order-lookup endpoint on a background thread for each queued order, and drops an
 * order once the server gives a final answer. Orders are JSON objects kept in one shared
 * JSONArray. add() appends to it under the thread's monitor, the worker drains it in execute()
 * while holding that monitor, and stop() writes whatever remains to a file that the next instance
 * reloads. start() launches the worker thread, which a Thread object allows only once. resume()
 * wakes the worker to process new orders, and stop() clears running and wakes it so the loop
 * exits.
 */
package com.galvabex.android.sdk;

import android.content.Context;
import android.os.Handler;

import com.galvabex.android.sdk.internal.Http;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemOrderChecker implements Runnable {
	private FireflyPreferences mConfig;
	private Handler uiHandler;
	private Context context;

	private JSONArray list = new JSONArray();
	/**
	 * Set by start() and cleared by stop(); the worker reads it after each pass and after each
	 * wake-up to decide whether to exit.
	 */
	private boolean running = false;
	private Thread thread = null;
	
	public SystemOrderChecker(Handler handler, Context _context) {
		uiHandler = handler;
		context = _context;
		
		try {
			mConfig = FireflyPreferences.single(context);
			
			thread = new Thread(this);
			
			// Orders left unchecked by the previous stop() are reloaded and the saved file removed
			File file = new File(context.getFilesDir() + "/rodcell/rodcell_order");
			if(file.exists() && file.canRead()) {
				try {
					String orderList = Http.readFile(file);
					list = new JSONArray(orderList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				file.delete();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void add(JSONObject e) {
		// The worker changes the list only while it holds this lock.
		synchronized(thread) {
			list.put(e);
		}
	}
	
	public void start() {
		running = true;

		thread.start();
	}
	public boolean started() {
		return running;
	}
	
	public void resume() {
		synchronized(thread) { // 抢占同步时同一个对象
			thread.notify();
		}
	}
	
	public void stop() {
		// A failed write leaves the orders saved before in place
		File file = new File(context.getFilesDir() + "/rodcell/rodcell_order");
		try {
			Http.replaceFile(file, list.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only a started worker is signalled; notifying under the lock wakes it from its wait so
		// it sees running as false and leaves run().
		if(running) {
			synchronized(thread) {
				try {
					running = false;
					thread.notify();
				} catch(Exception e) {
				}
			}
		}
	}

	@Override
	public void run() {
		while(true) {
			try {
				// execute() returns only when the list is empty or running is false, and its timed
				// waits release this lock so add() can append meanwhile.
				synchronized(thread) {
					execute();
				}
				if(!running) {
					break;
				}
				
				synchronized(thread) {
					thread.wait();
					
					if(!running) {
						break;
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if(running) {
			thread = new Thread(this);
			thread.start();
		}
	}

	private void execute() {
		// Passes repeat every ten seconds while orders remain; an empty reply or a thrown
		// exception leaves the order untouched for the next pass.
		while(running && list.length() > 0) {
			for(int i=0;i<list.length();i++) {
		    	try{
					String orderid;
					JSONObject post = new JSONObject();
					JSONObject request = list.getJSONObject(i);
					
					orderid = request.getString("orderid");
					post.put("orderId", orderid);
					if(mConfig.config.optBoolean("MODE_DEBUG", false)) {
						System.out.println("post["+i+"]="+post.toString());
					}
				    	
					String url_String = mConfig.config.optString("CHECKORDER_URL", "http://203.0.113.10:14351/GSPayCenter/ext/searchorderbyid") + "?orderId=" + orderid;
				    String resultJson = Http.http_get(url_String);

				    if(mConfig.config.optBoolean("MODE_DEBUG", false)) {
						System.out.println("post reply="+resultJson);
					}
				    
					if(!"".equals(resultJson)) {
						JSONObject ret_json = new JSONObject(resultJson);
						int code = ret_json.getInt("returnCode");
						if(code == 0) {
							ret_json = ret_json.getJSONObject("returnObjs");
							int payMoney = ret_json.getInt("payMoney");
							if(payMoney < request.getInt("price")) {
								// Decrementing i after each removal keeps the loop on the element
								// that shifted into slot i.
								list.remove(i);
				    			i--;
							} else {
								list.remove(i);
				    			i--;
							}
						}else if(1003 == code){
							list.remove(i);
							i--;
						} else if(code > 0) {
							// Retried on later passes until the retry count reaches 10
							int count = request.optInt("retrycount", 1);
							if(count < 10) {
								count += 1;
								request.put("retrycount", count);
								list.put(i, request);
							} else {
								list.remove(i);
								i--;
							}
						} else if(code < 0) {
							uiHandler.sendMessage(uiHandler.obtainMessage(184, new Result(2, "order error: "+ret_json.toString(), null)));
								
							list.remove(i);
				    		i--;
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
		    }
		    
		    try {
				thread.wait(10*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
