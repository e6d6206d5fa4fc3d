/*
 * Tests the monthly graph screen end to end. The test writes rows straight into the database as
 * SQL built by the helpers, opens the graph from the home button and reads back the combined chart
 * in the layout's last child. The helpers at, seizure and taken turn a Calendar's month and a day
 * number into midnight millis. That lets one Calendar place seizures, a dose schedule and takings
 * in the same month. Taps on previous and next are followed by App.settle so the graph is rebuilt
 * before the charts are read.
 */
package uk.org.branevan.epilepsyaction.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;

/**
 * The monthly graph: seizure lengths by type per day, and the doses taken per medicine.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
	@Test
	public void theGraphShowsAMonthsSeizuresByTypeAndDosesByStatePerDay() {
		MainActivity main = App.start();
		Calendar last = Calendar.getInstance();
		// Sets the first of the previous month. at() later sets the day itself, so only this
		// Calendar's year and month matter.
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		String lastSection = last.get(Calendar.YEAR) + String.format("%03d", last.get(Calendar.MONTH));
		// Last month gets two seizures on day 3 and one on day 5, and this month gets one on day
		// 1. The schedule starts on day 1 of last month. Takings are recorded on days 2 (full) and
		// 4 (not full), one on day 7 is unanswered, and day 6's falls in this month.
		SeizureTypesTest.sql("INSERT INTO SeizureType (name) VALUES ('Tonic')", "INSERT INTO SeizureType (name) VALUES ('Absence')",
				seizure(last, 3, 2, 1.30), seizure(last, 3, 2, 0.45), seizure(last, 5, 1, 2.0), seizure(Calendar.getInstance(), 1, 1, 4.0),
				"INSERT INTO Medicine (name) VALUES ('Keppra')",
				"INSERT INTO MedicineDose (medicine, medicineType, period, starting, hasEnd, useReminders, doses, quantity) VALUES (1, 1, 4, "
						+ at(last, 1) + ", 0, 1, 1, 500)",
				taken(last, 2, 1, 1), taken(last, 4, 0, 1), taken(last, 7, 0, 0), taken(Calendar.getInstance(), 6, 1, 1));

		App.click(main, R.id.me_home_graphs_button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
		App.settle();
		List<XYChart> charts = charts(graph);
		assertEquals(2, charts.size());
		// This month's only seizure, 4.0, is read at index 1.
		assertEquals(4.0, charts.get(0).getDataset().getSeriesAt(0).getY(1), 0.001);

		graph.findViewById(R.id.calendar_previous).performClick();
		App.settle();
		assertEquals(DateFormat.format("MMMM yyyy", last).toString(), ((TextView) graph.findViewById(R.id.calendar_title)).getText().toString());
		charts = charts(graph);
		// One bar chart per seizure of a day, the longest last, then the doses.
		assertEquals(3, charts.size());
		// Lengths are read as minutes.seconds, so 1.30 comes back as 1.5 and 0.45 as 0.75. Day 3's
		// two seizures land in different bar charts, one series per seizure type.
		XYMultipleSeriesDataset second = charts.get(0).getDataset(), first = charts.get(1).getDataset();
		assertEquals("Absence", first.getSeriesAt(0).getTitle());
		assertEquals(0.75, first.getSeriesAt(0).getY(3), 0.001);
		assertEquals(1.5, second.getSeriesAt(0).getY(3), 0.001);
		assertEquals(2.0, first.getSeriesAt(1).getY(5), 0.001);
		assertEquals(0.0, second.getSeriesAt(1).getY(5), 0.001);

		// Per state, a mask per day (bit 0: the one medicine) at x = the day: days 1, 2, 4, 6 and 7.
		// The taken of day 6 is another month's, the one of day 7 a reminder not answered.
		XYMultipleSeriesDataset doses = charts.get(2).getDataset();
		assertEquals("Segmented", charts.get(2).getChartType());
		// The dose rows are spaced by a twentieth of the longest seizure, 2 minutes, even so short a one.
		assertEquals(0.1, ((XYValueSeries) doses.getSeriesAt(0)).getValue(0), 0.001);
		// No day is in state 0. Day 2's full recorded taking is in state 1 and day 4's partial one
		// is in state 2. Days 1, 6 and 7, which have no answered taking in that month, are in
		// state 3.
		assertEquals("0 0 0 0 0", days(doses, 0));
		assertEquals("0 1 0 0 0", days(doses, 1));
		assertEquals("0 0 1 0 0", days(doses, 2));
		assertEquals("1 0 0 1 1", days(doses, 3));
		// State 3's series runs to the last day of the month, so its final x is that month's day
		// count.
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), doses.getSeriesAt(3).getX(doses.getSeriesAt(3).getItemCount() - 1), 0);

		graph.findViewById(R.id.calendar_next).performClick();
		App.settle();
		// Back on this month, there are two charts again, as at the start.
		assertEquals(2, charts(graph).size());

		// A dose on Mondays not taken on a past Monday was missed. Two taps before a graph is
		// ready show one graph, the last tap's.
		SeizureTypesTest.sql("INSERT INTO Medicine (name) VALUES ('Zonegran')",
				"INSERT INTO MedicineDose (medicine, medicineType, period, starting, hasEnd, useReminders, doses, quantity) VALUES (2, 1, 5, "
						+ at(last, 1) + ", 0, 1, 1, 100)",
				"INSERT INTO MedicineDoseDays (medicineDose, day) SELECT 2, id FROM Day WHERE dayOrder = 0");
		// Two taps without settling in between go back two months, to a month with no seizures.
		// Only the second tap's graph may end up in the layout.
		graph.findViewById(R.id.calendar_previous).performClick();
		graph.findViewById(R.id.calendar_previous).performClick();
		App.settle();
		assertEquals(1, ((LinearLayout) graph.findViewById(R.id.graph_layout)).getChildCount());
		assertEquals(2, charts(graph).size());
		graph.findViewById(R.id.calendar_next).performClick();
		App.settle();
		// Finds the day of the month of the first Monday. If the 1st is a Thursday (5), then (2 -
		// 5 + 7) % 7 + 1 = 5, and the 5th is that Monday.
		int monday = (Calendar.MONDAY - last.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 1;
		doses = charts(graph).get(2).getDataset();
		// Bit 1 (value 2) of the mask is the second medicine, so that Monday's dose counts in
		// state 3 as missed.
		assertEquals(2, (int) ((XYValueSeries) doses.getSeriesAt(3)).getValue(monday) & 2);
	}

	private static List<XYChart> charts(GraphActivity graph) {
		LinearLayout layout = (LinearLayout) graph.findViewById(R.id.graph_layout);
		// Each graph shown is a GraphicalView added to the layout, and the last child is read as
		// the current one.
		GraphicalView view = (GraphicalView) layout.getChildAt(layout.getChildCount() - 1);
		return ((CombinedXYChart) view.getChart()).getCharts();
	}

	private static String days(XYMultipleSeriesDataset doses, int state) {
		XYValueSeries series = (XYValueSeries) doses.getSeriesAt(state);
		StringBuilder b = new StringBuilder();
		for (int day : new int[]{1, 2, 4, 6, 7}) {
			b.append(b.length() > 0 ? " " : "").append((int) series.getValue(day));
		}
		return b.toString();
	}

	private static long at(Calendar month, int day) {
		// Clones the Calendar so the caller's month is left unchanged while the day and time are
		// set.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	private static String seizure(Calendar month, int day, int type, double length) {
		// Uses trigger 1 and a section id made of the year and the zero-based month padded to
		// three digits. For example, month index 2 gives the suffix "002".
		return "INSERT INTO Seizure (date, length, seizureType, seizureTrigger, sectionIdentifier) VALUES (" + at(month, day) + ", " + length
				+ ", " + type + ", 1, '" + month.get(Calendar.YEAR) + String.format("%03d", month.get(Calendar.MONTH)) + "')";
	}

	private static String taken(Calendar month, int day, int full, int recorded) {
		// Every taking is for dose 1 and is timed one hour (3,600,000 ms) after midnight of its
		// day.
		return "INSERT INTO MedicineDoseTaken (medicineDose, time, fullDose, recorded, notes) VALUES (1, " + (at(month, day) + 3600000)
				+ ", " + full + ", " + recorded + ", '')";
	}
}
