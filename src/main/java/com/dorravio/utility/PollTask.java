/*
 * Timer task for IBonService polling. Each run waits 2.5 s, asks findPickupCode for the file's
 * code and posts a found code. It posts a timeout error once the shared counter passes 120, and
 * constructing one resets that counter.
 */
package com.dorravio.utility;

import java.util.TimerTask;

final class PollTask extends TimerTask {
public PollTask(IBonService service, String tag)
{
    super();
    this.service = service;
    this.tag = tag;
    service.counter = 0;
}

public final void run()
{
    try{ Thread.sleep(2500);} catch(InterruptedException e) { e.printStackTrace();}
    String secNumStr=service.findPickupCode(service.fileName);
    if (!secNumStr.equals("")) {
    	if (service.notifyPickupCode(secNumStr) == true)
	    service.reset();
    }
    
    if ((service.counter > 120))
        service.notifyError("iBon 伺服器錯誤，請重新寄送。 ");
    
    service.counter ++;
}

private String tag;
final IBonService service;
};
