package com.dorravio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.telvaza.tech.hm.pigeon.SendActivityTest;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IBonServiceTest {
	private GreenMail mail;
	private GreenMailUser mailbox;
	private NotificationManager notifications;
	private ServiceController<IBonService> service;

	@Before
	public void startMailbox() throws Exception {
		// IMAPS on the standard port on loopback; the test needs port 993 free.
		mail = new GreenMail(new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS));
		mail.start();
		SendActivityTest.trustTestServers();
		// This points the service at the local server instead of the real one.
		System.setProperty("hmpigeon.imap.host", "127.0.0.1");
		// Account and login are the same address. Only "secret" logs in, which start("wrong")
		// relies on.
		mailbox = mail.setUser("print@mail.example", "print@mail.example", "secret");
		notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stopMailbox() {
		// Every test has to call start(), or service is still null here.
		service.destroy();
		mail.stop();
		System.clearProperty("hmpigeon.imap.host");
	}

	/**
	 * A reply as the service reads it: the file name in one span, the pick-up code in the next.
	 */
	private static String reply(String fileName, String code) {
		return "<p>是否為可列印檔案：<span style=\"color:red\">" + fileName + "</span></p><p>取件號碼：<span>" + code + "</span></p>";
	}

	private static MimeMessage message(Object content, String type) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
		message.setSubject("ibon");
		message.setFrom("ibon@ibon.com.tw");
		message.setContent(content, type);
		message.saveChanges();
		return message;
	}

	private static MimeBodyPart part(String text, String type) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(text, type);
		return part;
	}

	private ServiceController<IBonService> start(String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IBonService.class);
		// Replies have to name this file for their code to count.
		intent.putExtra("filename", "11.txt");
		intent.putExtra("title", "title");
		intent.putExtra("to.mail.account", "print@mail.example");
		intent.putExtra("to.mail.password", password);
		service = Robolectric.buildService(IBonService.class, intent).create().startCommand(0, 1);
		return service;
	}

	private static String title(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void pickUpCodeFromTheNewestReplyIsNotifiedAndOpensDummy() throws Exception {
		// An older reply for another file, then the newer one for 11.txt; only AB123456 may be
		// notified.
		mailbox.deliver(message(reply("other.pdf", "11111111"), "text/html; charset=UTF-8"));
		mailbox.deliver(message(reply("11.txt", "AB123456"), "text/html; charset=UTF-8"));
		start("secret");

		// Waits up to 100 × 100 ms, 10 s, for notification 11 to appear.
		for (int i = 0; i < 100 && shadowOf(notifications).getNotification(11) == null; i++) {
			Thread.sleep(100);
		}
		Notification code = shadowOf(notifications).getNotification(11);
		assertEquals("iBon 取件號碼", code.tickerText.toString());
		assertEquals("iBon 取件號碼: ", title(code));
		assertEquals("AB123456", String.valueOf(code.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// Tapping the notification opens Dummy, which has to cancel notification 11 and finish
		// itself.
		Intent tapped = shadowOf(code.contentIntent).getSavedIntent();
		Dummy dummy = Robolectric.buildActivity(Dummy.class, tapped).setup().get();
		assertNull(shadowOf(notifications).getNotification(11));
		assertTrue(dummy.isFinishing());
	}

	@Test
	public void textIsFoundInEveryKindOfReply() throws Exception {
		IBonService service = start("secret").get();
		String html = reply("11.txt", "CODE42");

		MimeMultipart alternative = new MimeMultipart("alternative");
		alternative.addBodyPart(part("plain text only", "text/plain; charset=UTF-8"));
		alternative.addBodyPart(part(html, "text/html; charset=UTF-8"));
		MimeMultipart related = new MimeMultipart("related");
		related.addBodyPart(part(html, "text/html; charset=UTF-8"));
		MimeBodyPart logo = part("not an image", "text/plain");
		logo.setFileName("logo.png");
		logo.setContentID("<logo@ibon>");
		related.addBodyPart(logo);
		MimeMultipart mixed = new MimeMultipart("mixed");
		mixed.addBodyPart(part(html, "text/html; charset=UTF-8"));
		mixed.addBodyPart(part("attachment", "text/plain"));

		MimeMultipart forwarded = new MimeMultipart("mixed");
		MimeBodyPart attached = new MimeBodyPart();
		attached.setContent(message(html, "text/html; charset=UTF-8"), "message/rfc822");
		forwarded.addBodyPart(attached);

		Object[][] replies = { { html, "text/plain; charset=UTF-8" }, { html, "text/html; charset=UTF-8" }, { alternative, null },
				{ related, null }, { mixed, null }, { forwarded, null } };
		for (Object[] reply : replies) {
			// A multipart's own content type carries its boundary, so the message takes that type.
			MimeMessage message = reply[1] == null ? message(reply[0], ((MimeMultipart) reply[0]).getContentType())
					: message(reply[0], (String) reply[1]);
			mailbox.deliver(message);
			Thread.sleep(1100); // an open folder asks the server for new mail once a second at most
			// The message names the failing reply, by its type or its multipart.
			assertEquals(String.valueOf(reply[1] == null ? reply[0] : reply[1]), "CODE42", service.findPickupCode("11.txt"));
		}

		// a reply for another file gives no code, so the polling goes on
		assertEquals("", service.findPickupCode("other.pdf"));

		// a reply without a pick-up code: the error, and no code after it
		mailbox.deliver(message("<p>是否為可列印檔案：<span>11.txt</span></p>", "text/html; charset=UTF-8"));
		Thread.sleep(1100);
		// The poll runs directly on the test thread rather than by its schedule.
		new PollTask(service, "no code").run();
		assertEquals("iBon 伺服器錯誤", shadowOf(notifications).getNotification(11).tickerText.toString());
	}

	@Test
	public void pollingGoesOnUntilTheReplyForTheMailedFileComes() throws Exception {
		IBonService service = start("secret").get();
		new PollTask(service, "empty mailbox").run();
		mailbox.deliver(message("A note that is not the reply", "text/plain; charset=UTF-8"));
		Thread.sleep(1100);
		new PollTask(service, "unrelated newest").run();
		assertNull(shadowOf(notifications).getNotification(11));

		mailbox.deliver(message(reply("11.txt", "CD789012"), "text/html; charset=UTF-8"));
		Thread.sleep(1100);
		new PollTask(service, "reply").run();
		assertEquals("CD789012", String.valueOf(shadowOf(notifications).getNotification(11).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Once the code is found, the service stops itself.
		assertEquals(IBonService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void refusedLoginPostsTheServerError() {
		start("wrong");
		// No waiting: the refused login is reported before startCommand returns.
		Notification error = shadowOf(notifications).getNotification(11);
		assertEquals("iBon 伺服器錯誤", error.tickerText.toString());
		assertTrue(title(error).startsWith("iBon 伺服器錯誤"));

		// no password extra: the built-in one is tried, and refused
		notifications.cancelAll();
		// start() overwrites the field and @After destroys only the last service, so the first is
		// destroyed here.
		service.destroy();
		start(null);
		assertEquals("iBon 伺服器錯誤", shadowOf(notifications).getNotification(11).tickerText.toString());
	}
}
