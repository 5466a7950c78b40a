/*
 * Receives push events from the GCM client library and turns each incoming message into a custom
 * notification. On registration the new registration id is wrapped in a GCM object and serialized
 * to a file. onMessage reads the "message" extra and picks one of four branches, either by a
 * "Tipo: 1#" marker or by substrings of the current date text from Configuracao. Each branch
 * builds a RemoteViews notification whose tap opens SplashAberturaActivity on top of
 * MenuPrincipalActivity's parent stack, and wakes the screen with a wake lock that a Timer
 * releases five seconds later. After any branch, the shared Configuracao increments a
 * received-notification counter, while unregistration and errors are only logged.
 */
package com.br.vellebex.messenger;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.br.vellebex.messenger.model.GCM;
import com.br.vellebex.messenger.ui.MenuPrincipalActivity;
import com.br.vellebex.messenger.ui.SplashAberturaActivity;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.SerializarDados;
import com.google.android.gcm.GCMBaseIntentService;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's NewApi warnings are suppressed for the whole class, so calls newer than the minimum SDK
 * are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService
{

	/**
	 * Passed to the base constructor as the sender the library registers and receives messages
	 * for.
	 */
	public static final String sSENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * One instance per service object, used by onMessage both for the current date text and for
	 * the notification counter.
	 */
	public Configuracao config = new Configuracao();
	/**
	 * Pattern for day, month and four-digit year with no separators. Nothing here uses it.
	 */
	SimpleDateFormat format = new SimpleDateFormat( "ddMMyyyy" );

	public GCMIntentService()
	{
		// The base class takes the sender id at construction, before any of the callbacks below
		// can run.
		super( sSENDER_ID );
	}

	/**
	 * Called by the library once registration succeeds; the id is wrapped in a GCM model and
	 * written by SerializarDados to the app's cache directory under the name "gcm".
	 */
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		GCM gcm = new GCM();
		gcm.setSid_gcm( registrationId );
		new SerializarDados().gravarDadosemArquivo( "data/data/com.br.vellebex.messenger/cache/", "gcm", gcm );
	}

	/**
	 * Only logs; the "gcm" file written in onRegistered is left in place.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i( "devlog", "onUnregistered: registrationId=" + registrationId );
	}

	/**
	 * The whole body sits in one try, so any exception ends the method with a stack trace, and the
	 * counter increment at the end is skipped.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onMessage(Context context, Intent data) 
	{
		try
		{
			// Slashes and dashes are stripped so the branch tests below compare plain digits; for
			// example "12-34/56" becomes "123456".
			String dataAtual = config.getDataAtual().replace( "/", "" ).replace( "-", "" );

			// getStringExtra returns null when the extra is absent, and the equals call below then
			// throws into the catch; the literal text "null" is instead shown as an empty message.
			String message = data.getStringExtra( "message" );
			message = message.equals( "null" ) ? "" : message;

			// Cria intent usada ao clicar em cima da notificacao
			Intent resultIntent = new Intent( this, SplashAberturaActivity.class );

			// The back stack is built from MenuPrincipalActivity's declared parents with the
			// splash intent on top, so pressing back after opening from the notification walks
			// that parent chain.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create( this );
			// Realiza uma chamada ao manisfest para obter o nome da Activity
			// principal
			// e atribua-o a pilha
			stackBuilder.addParentStack( MenuPrincipalActivity.class );
			// Adiciona a intencao que inicia a Activity superior na pilha
			stackBuilder.addNextIntent( resultIntent );

			// Request code 0 is used by every branch, and FLAG_ONE_SHOT lets the resulting
			// PendingIntent fire only once.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_ONE_SHOT );

			Log.i( "devlog", "message = " + message );

			// The marker is tested before any date substring, so a marked message always gets the
			// informativo icon whatever the date.
			if ( message.contains( "Tipo: 1#" ) )
			{
				RemoteViews remoteview;

				// Recupera a versao do android //
				String sversaoAndroidAparelho = Build.VERSION.RELEASE;
				// Compared by API level, not as text ("10" sorts before "5.0.0"): releases before
				// 5.0 give a negative result and get the branco layout, 5.0 and later get preto.
				int comparacaoVersao = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? -1 : 1;

				// Verifica a versao do android para escolher o layout corretamente //
				if ( !sversaoAndroidAparelho.equals( "5.0" ) && !sversaoAndroidAparelho.equals( "5.0.0" ) && comparacaoVersao <= 0 )
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_branco );
				}
				else
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_preto );
				}

				remoteview.setImageViewResource( R.id.imgviewNotificacao, R.drawable.icone_notificacao_informativo );

				// Only this branch strips the marker; for example "Tipo: 1#Hello" displays as
				// "WChat informa !" with "Hello" on the next line.
				remoteview.setTextViewText( R.id.txtNotificacao, "WChat informa !\n" + message.replace( "Tipo: 1#", "" ) );

				Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

				NotificationCompat.Builder mbuilder = new NotificationCompat.Builder( this );

				// setContent makes remoteview the visible body, while the small icon, ticker and
				// sound still come from the builder.
				Notification notification = mbuilder.setSmallIcon( R.drawable.icone_notificacao_informativo ).setWhen( System.currentTimeMillis() ).setTicker( "WChat" ).setContentTitle( "WChat" ).setContentIntent( resultPendingIntent ).setContent( remoteview ).setSound( alarmSound ).setAutoCancel( true ).build();

				// Sets the same auto-cancel bit that setAutoCancel(true) already requested, so
				// tapping the notification clears it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

				// Every branch posts with the same id, R.string.app_name, so a new message
				// replaces a notification still showing instead of adding another.
				notificationManager.notify( R.string.app_name, notification );

				PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );

				@SuppressWarnings("deprecation")
				final PowerManager.WakeLock mWakelock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH" );
				// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the message
				// arrives; all four branches use the tag "GCM_PUSH".
				mWakelock.acquire();

				// Timer for 5 seconds
				final Timer timer = new Timer();

				TimerTask t = new TimerTask()
				{
					@Override
					public void run()
					{
						mWakelock.release();
						// Cancelling the timer from inside its only task ends the timer thread
						// once the lock is released.
						timer.cancel();
					}
				};

				// The lock is released 5000 ms later on the Timer's own thread, which then ends. If
				// this scheduling is removed, the lock stays held and the screen stays on.
				timer.schedule( t, 5000 );
			}
			else if ( dataAtual.contains( "011220" ) || dataAtual.contains( "021220" ) || dataAtual.contains( "031220" ) || dataAtual.contains( "041220" ) || dataAtual.contains( "051220" ) || dataAtual.contains( "061220" ) || 
					  dataAtual.contains( "071220" ) || dataAtual.contains( "081220" ) || dataAtual.contains( "091220" ) || dataAtual.contains( "101220" ) || dataAtual.contains( "111220" ) || dataAtual.contains( "121220" ) || 
					  dataAtual.contains( "131220" ) || dataAtual.contains( "141220" ) || dataAtual.contains( "151220" ) || dataAtual.contains( "161220" ) || dataAtual.contains( "171220" ) || dataAtual.contains( "181220" ) || 
					  dataAtual.contains( "191220" ) || dataAtual.contains( "201220" ) || dataAtual.contains( "211220" ) || dataAtual.contains( "221220" ) || dataAtual.contains( "231220" ) || dataAtual.contains( "241220" ) || 
					  dataAtual.contains( "251220" ) )
			{
				// Taken when the marker is absent and the digit string contains any of the 25
				// listed six-digit substrings; it differs from the first branch only in the natal
				// icon and in showing the message unchanged.
				RemoteViews remoteview;

				// Recupera a versao do android //
				String sversaoAndroidAparelho = Build.VERSION.RELEASE;
				// Same layout choice as the first branch: below API 21 the branco layout,
				// otherwise preto.
				int comparacaoVersao = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? -1 : 1;

				// Verifica a versao do android para escolher o layout corretamente //
				if ( !sversaoAndroidAparelho.equals( "5.0" ) && !sversaoAndroidAparelho.equals( "5.0.0" ) && comparacaoVersao <= 0 )
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_branco );
				}
				else
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_preto );
				}

				remoteview.setImageViewResource( R.id.imgviewNotificacao, R.drawable.icone_notificacao_natal );

				remoteview.setTextViewText( R.id.txtNotificacao, "WChat informa !\n" + message );

				Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

				NotificationCompat.Builder mbuilder = new NotificationCompat.Builder( this );

				Notification notification = mbuilder.setSmallIcon( R.drawable.icone_notificacao_natal ).setWhen( System.currentTimeMillis() ).setTicker( "WChat" ).setContentTitle( "WChat" ).setContentIntent( resultPendingIntent ).setContent( remoteview ).setSound( alarmSound ).setAutoCancel( true ).build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

				notificationManager.notify( R.string.app_name, notification );

				PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );

				@SuppressWarnings("deprecation")
				final PowerManager.WakeLock mWakelock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH" );
				mWakelock.acquire();

				// Timer for 5 seconds
				final Timer timer = new Timer();

				TimerTask t = new TimerTask()
				{
					@Override
					public void run()
					{
						mWakelock.release();
						timer.cancel();
					}
				};

				// Releases the lock after 5000 ms, exactly as in the first branch.
				timer.schedule( t, 5000 );

			}
			else if ( dataAtual.contains( "261220" ) || dataAtual.contains( "271220" ) || dataAtual.contains( "281220" ) || dataAtual.contains( "291220" ) || dataAtual.contains( "301220" ) || dataAtual.contains( "311220" ) )
			{
				// Reached only when the earlier tests fail and the digit string contains one of
				// the six listed substrings; it uses the ano_novo icon.
				RemoteViews remoteview;

				// Recupera a versao do android //
				String sversaoAndroidAparelho = Build.VERSION.RELEASE;
				int comparacaoVersao = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? -1 : 1;

				// Verifica a versao do android para escolher o layout corretamente //
				if ( !sversaoAndroidAparelho.equals( "5.0" ) && !sversaoAndroidAparelho.equals( "5.0.0" ) && comparacaoVersao <= 0 )
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_branco );
				}
				else
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_preto );
				}

				remoteview.setImageViewResource( R.id.imgviewNotificacao, R.drawable.icone_notificacao_ano_novo );

				remoteview.setTextViewText( R.id.txtNotificacao, "WChat informa !\n" + message );

				// The only branch that logs which path was taken, under the "devlog" tag.
				Log.i( "devlog", "IF 2" );

				Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

				NotificationCompat.Builder mbuilder = new NotificationCompat.Builder( this );

				Notification notification = mbuilder.setSmallIcon( R.drawable.icone_notificacao_ano_novo ).setWhen( System.currentTimeMillis() ).setTicker( "WChat" ).setContentTitle( "WChat" ).setContentIntent( resultPendingIntent ).setContent( remoteview ).setSound( alarmSound ).setAutoCancel( true ).build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

				notificationManager.notify( R.string.app_name, notification );

				PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );

				@SuppressWarnings("deprecation")
				final PowerManager.WakeLock mWakelock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH" );
				mWakelock.acquire();

				// Timer for 5 seconds
				final Timer timer = new Timer();

				TimerTask t = new TimerTask()
				{
					@Override
					public void run()
					{
						mWakelock.release();
						timer.cancel();
					}
				};

				timer.schedule( t, 5000 );

			}
			else
			{
				// Default for an unmarked message whose digit string matches none of the listed
				// substrings; it uses the whatscompany icon.
				RemoteViews remoteview;

				// Recupera a versao do android //
				String sversaoAndroidAparelho = Build.VERSION.RELEASE;
				int comparacaoVersao = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? -1 : 1;

				// Verifica a versao do android para escolher o layout corretamente //
				if ( !sversaoAndroidAparelho.equals( "5.0" ) && !sversaoAndroidAparelho.equals( "5.0.0" ) && comparacaoVersao <= 0 )
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_branco );
				}
				else
				{
					// Mostra o icone rodando o seu layout
					remoteview = new RemoteViews( "com.br.vellebex.messenger", R.layout.layout_notificacao_mensagens_texto_preto );
				}

				remoteview.setImageViewResource( R.id.imgviewNotificacao, R.drawable.icone_notificacao_whatscompany );

				remoteview.setTextViewText( R.id.txtNotificacao, "WChat informa !\n" + message );

				Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

				NotificationCompat.Builder mbuilder = new NotificationCompat.Builder( this );

				Notification notification = mbuilder.setSmallIcon( R.drawable.icone_notificacao_whatscompany ).setWhen( System.currentTimeMillis() ).setTicker( "WChat" ).setContentTitle( "WChat" ).setContentIntent( resultPendingIntent ).setContent( remoteview ).setSound( alarmSound ).setAutoCancel( true ).build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

				notificationManager.notify( R.string.app_name, notification );

				PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );

				@SuppressWarnings("deprecation")
				final PowerManager.WakeLock mWakelock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH" );
				mWakelock.acquire();

				// Timer for 5 seconds
				final Timer timer = new Timer();

				TimerTask t = new TimerTask()
				{
					@Override
					public void run()
					{
						mWakelock.release();
						timer.cancel();
					}
				};

				// Scheduling returns at once, so the counter update after the if chain runs
				// immediately rather than after the lock is released.
				timer.schedule( t, 5000 );
			}

			// Incrementa o contador de notificacoes recebidas
			config.adicionaCountNotificacao( context, "Adicionar" );
		}
		catch ( Exception ex )
		{
			// Because Exception is caught, failures from the NotificationManager and wake lock
			// calls also end here, and the callback returns normally.
			ex.printStackTrace();
		}
	}

	/**
	 * Called by the library when registration or unregistration fails; the error id is only
	 * logged.
	 */
	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e( "GCMBaseIntentService", "onError: errorId=" + errorId );
	}
}
