/*
 * Covers push messaging: the registration id stored at the splash screen and sent after login, and
 * incoming RECEIVE broadcasts turned into a notification, a held wake lock, a higher counter and a
 * badge broadcast. The counter lives in a cache file that Configuracao raises with "Adicionar" and
 * lowers with "Remover", each change broadcasting the new badge count. push delivers an intent and
 * then runs the services it started, so handling is done before the asserts.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.vellebex.messenger.model.GCM;
import com.br.vellebex.messenger.ui.MenuPrincipalActivity;
import com.br.vellebex.messenger.ui.SplashAberturaActivity;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.SerializarDados;
import com.br.vellebex.shortcutbadger.ShortcutBadger;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends DeviceTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Delivers a push as Google's service would: a RECEIVE broadcast to the app's receiver. */
	private static void push(Intent extras) throws Exception {
		// Both the package and the category name the app, so the broadcast reaches its own
		// receiver with the action Google's service uses.
		app().sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).addCategory(app().getPackageName()));
		Device.runStartedServices();
	}

	@Test
	public void registrationIsStoredAndThenSentToTheServer() throws Exception {
		Device.start(SplashAberturaActivity.class, null);
		// Running the started services lets the registration finish and write the gcm file read
		// below.
		Device.runStartedServices();

		String id = ((GCM) new SerializarDados().restauraDadosemArquivo(Device.CACHE, "gcm")).getSid_gcm();
		assertTrue(id.length() > 0);

		Device.logIn(EMAIL, SENHA);
		Device.start(MenuPrincipalActivity.class, null);
		// After the messages screen opens, the server's delete for this IMEI reports success 1, so
		// a registration for this device had reached the server.
		assertEquals(1, Device.server("deletar_id_gcm", "POST", "imei", Device.IMEI).getInt("success"));
	}

	@Test
	public void typeOneMessageIsNotifiedWithTheInformativeIconAndCounted() throws Exception {
		// The counter starts at 1, so one push must raise it to 2.
		new Configuracao().adicionaCountNotificacao(app(), "Adicionar");

		// The text after '#' shows under a fixed heading; a type 1 message gets the black-text
		// layout and the informative icon, both checked below.
		push(new Intent().putExtra("message", "Tipo: 1#Nova tabela de preços"));

		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
		assertEquals(R.layout.layout_notificacao_mensagens_texto_preto, notification.contentView.getLayoutId());
		// Applying the remote views into a throwaway frame inflates them so their text and icon
		// can be read.
		View content = notification.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("WChat informa !\nNova tabela de preços", ((TextView) content.findViewById(R.id.txtNotificacao)).getText().toString());
		ImageView icon = (ImageView) content.findViewById(R.id.imgviewNotificacao);
		assertEquals(R.drawable.icone_notificacao_informativo, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icone_notificacao_informativo, notification.getSmallIcon().getResId());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(2, counter());
		Intent badge = lastBroadcast();
		assertEquals(ShortcutBadger.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
		assertEquals(2, badge.getIntExtra("badge_count", 0));
		assertEquals(SplashAberturaActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void counterGoingDownToZeroIsRemovedAndClearsTheBadge() throws Exception {
		Configuracao config = new Configuracao();
		config.adicionaCountNotificacao(app(), "Adicionar");
		config.adicionaCountNotificacao(app(), "Adicionar");
		// From a fresh install, two adds and one remove give 0 + 1 + 1 - 1 = 1.
		config.adicionaCountNotificacao(app(), "Remover");
		assertEquals(1, counter());

		// This remove takes the counter to 0, which deletes the file instead of storing 0, and the
		// badge is broadcast with count 0.
		config.adicionaCountNotificacao(app(), "Remover");

		assertFalse(new File(Device.CACHE, "count_notificacao").exists());
		assertEquals(0, lastBroadcast().getIntExtra("badge_count", -1));
	}

	@Test
	public void receiveWithoutMessagePostsNothingAndLeavesTheCounter() throws Exception {
		new Configuracao().adicionaCountNotificacao(app(), "Adicionar");

		// A RECEIVE broadcast with no message extra at all.
		push(new Intent());

		assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// The counter keeps the 1 set above, so an empty push is not counted.
		assertEquals(1, counter());
	}
}
