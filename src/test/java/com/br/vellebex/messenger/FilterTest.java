/*
 * Drives the messages screen's search panel through name, date-range, number and status filters
 * over the seeded messages, checking which ids the list shows and in what order. Each test opens
 * the screen with openMessages, reveals the panel with the search button, fills fields and presses
 * the query button; listed then reads the adapter back, newest id first.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.br.vellebex.messenger.ui.MenuPrincipalActivity;

import java.util.Arrays;

import org.junit.Test;

public class FilterTest extends DeviceTest {

	/**
	 * Opens the date picker bound to a field, sets its date and confirms. The month is zero-based
	 * as in DatePickerDialog, so month 2 shows as March, which the later check on 28/03/2017
	 * confirms.
	 */
	private static void pick(Activity screen, int field, int year, int month, int day) {
		click(screen, field);
		((DatePickerDialog) dialog()).updateDate(year, month, day);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void nameAndDateRangeThroughThePickersGiveTheMatchingRows() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		click(screen, R.id.imgBtnPrincipal_pesquisar);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linerLayoutPrincipal_filtroData).getVisibility());

		type(screen, R.id.edtPrincipal_nome, "Carlos");
		click(screen, R.id.btnPrincipal_consultar);
		// The name filter alone matches two of the four seeded rows, still in descending id order.
		assertEquals(Arrays.asList(103, 101), listed(screen));

		// Clearing the name keeps it out of the date query; kept, it would drop 102, which the
		// name search alone excluded.
		type(screen, R.id.edtPrincipal_nome, "");
		pick(screen, R.id.edtPrincipal_dataInicio, 2017, 2, 28);
		// Month 4 is May, so the range runs from 28/03/2017 to 20/05/2017.
		pick(screen, R.id.edtPrincipal_dataFinal, 2017, 4, 20);
		assertEquals("28/03/2017", text(screen, R.id.edtPrincipal_dataInicio));
		click(screen, R.id.btnPrincipal_consultar);
		assertEquals(Arrays.asList(103, 102), listed(screen));

		// a range takes the days in between too
		pick(screen, R.id.edtPrincipal_dataInicio, 2016, 10, 1);
		// The start moves back to 01/11/2016, since month 10 is November, while the end stays at
		// 20/05/2017, so all four seeded rows fall inside.
		click(screen, R.id.btnPrincipal_consultar);
		assertEquals(Arrays.asList(104, 103, 102, 101), listed(screen));
	}

	@Test
	public void halfARangeIsRefusedAndNoMatchIsToasted() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		click(screen, R.id.imgBtnPrincipal_pesquisar);

		// Only the end date is set, so the query is refused with an alert.
		pick(screen, R.id.edtPrincipal_dataFinal, 2017, 4, 20);
		click(screen, R.id.btnPrincipal_consultar);
		assertEquals("Informe o período de data correto.", alert());

		// Clearing the end date first keeps the number search from hitting the same half-range
		// refusal.
		type(screen, R.id.edtPrincipal_dataFinal, "");
		type(screen, R.id.edtPrincipal_numero, "2100000");
		click(screen, R.id.btnPrincipal_consultar);
		assertEquals("Mensagens não encontras para o filtro informado !", toast());
		// A search with no match also empties the list rather than leaving the earlier rows.
		assertEquals(0, listed(screen).size());
	}

	@Test
	public void answeredAndNotAnsweredButtonsListByStatus() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		// Marking 102 read straight in the local store, behind the open screen, makes it the only
		// answered row.
		store().atualizarMensagemParaLida(102);

		click(screen, R.id.btnPrincipal_atendidas);
		assertEquals(Arrays.asList(102), listed(screen));
		click(screen, R.id.btnPrincipal_naoAtendidas);
		assertEquals(Arrays.asList(104, 103, 101), listed(screen));
	}
}
