/*
 * Tests the yearly statistics chart on the more screen: choosing a year in its dialog either fills
 * the month arrays and adds a bar chart, or alerts that there is no data and keeps the chart
 * hidden. ask opens the dialog, picks a spinner position and confirms; askFor first logs in and
 * starts the screen. Position 1 is 2017, with messages in March and May; position 2 has none.
 */
package com.br.vellebex.messenger.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.br.vellebex.messenger.Device;
import com.br.vellebex.messenger.DeviceTest;
import com.br.vellebex.messenger.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StatsTest extends DeviceTest {

	private static MaisActivity askFor(int year) throws Exception {
		Device.logIn(EMAIL, SENHA);
		Device.backgroundThreads();
		MaisActivity screen = Device.start(MaisActivity.class, null);
		ask(screen, year);
		return screen;
	}

	private static void ask(MaisActivity screen, int year) {
		click(screen, R.id.btnMais_estatisticas);
		((Spinner) dialog().findViewById(R.id.spinAno)).setSelection(year, false);
		Device.idle();
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void yearWithMessagesIsChartedMonthByMonth() throws Exception {
		MaisActivity screen = askFor(1);

		assertRequestsWellMade();
		assertEquals("2017", screen.sano);
		// Months are kept as 1-based numbers, with a count and short name at the same index: 2 in
		// March, 1 in May.
		assertArrayEquals(new int[] { 3, 5 }, screen.numero_do_mes);
		assertArrayEquals(new int[] { 2, 1 }, screen.qtd_por_mes);
		assertArrayEquals(new String[] { "Mar", "Mai" }, screen.nome_meses);
		LinearLayout chart = (LinearLayout) screen.findViewById(R.id.linerLayoutMais_relatorioGraficoBarras);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(GraphicalView.class, chart.getChildAt(0).getClass());
	}

	@Test
	public void yearWithoutMessagesAfterAChartedOneShowsNoChart() throws Exception {
		Device.logIn(EMAIL, SENHA);
		// Built with a controller instead of Device.start so the test can pause and resume the
		// screen.
		ActivityController<MaisActivity> tab = Robolectric.buildActivity(MaisActivity.class).setup();
		MaisActivity screen = tab.get();
		ask(screen, 1);
		// the user leaves the tab, which hides the chart, and comes back
		tab.pause().resume();

		ask(screen, 2);

		assertEquals("Não há dados para exibir o relatório.", alert());
		// Even after a chart was drawn, a year without data leaves the chart area invisible.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linerLayoutMais_relatorioGraficoBarras).getVisibility());
	}

	@Test
	public void yearWithoutMessagesOrNoYearIsRefused() throws Exception {
		MaisActivity screen = askFor(2);
		assertEquals("Não há dados para exibir o relatório.", alert());
		press(DialogInterface.BUTTON_POSITIVE);

		click(screen, R.id.btnMais_estatisticas);
		// Confirming without choosing a year is refused with a toast, and nothing is added to the
		// chart area.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Selecione o ano.", toast());
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.linerLayoutMais_relatorioGraficoBarras)).getChildCount());
	}
}
