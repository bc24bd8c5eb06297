/*
 * Tests Expenses.toMap, which flattens an expense into the named form fields it is posted as. The
 * nested place's fields become dotted keys, and the details become indexed keys. Only details set
 * active are written.
 */
package com.velremex.android.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.ExpensesDetail;
import com.velremex.android.api.Position;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The form an expense is posted as: nested place and details flattened into named fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionUtilsTest {

	@Test
	public void expenseFormFlattensPlaceAndActiveDetails() {
		Expenses expenses = new Expenses();
		expenses.setId(5L);
		Position place = new Position();
		place.setName("火锅店");
		expenses.setVendorPosition(place);
		// This detail is never activated, so it must not appear in the form.
		ExpensesDetail idle = new ExpensesDetail();
		ExpensesDetail share = new ExpensesDetail();
		share.setConsumer("tom");
		share.setActivation(true);
		expenses.addExpensesDetail(idle);
		expenses.addExpensesDetail(share);

		Map<String, Object> form = expenses.toMap();
		assertEquals(5L, form.get("id"));
		assertEquals("火锅店", form.get("vendorPosition.name"));
		assertEquals("tom", form.get("expensesDetails[0].consumer"));
		// The active detail was added second but is written at index 0, so the indices count only
		// active details.
		assertFalse(form.containsKey("expensesDetails[1].consumer"));
	}
}
