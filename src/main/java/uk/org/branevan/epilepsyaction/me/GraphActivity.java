/*
 * Shows a chart for one calendar month, with arrows to move back or forward a month. Creation and
 * each arrow tap call refreshGraph, which removes the current chart view, cancels any chart task
 * still running and starts a new CreateGraphTask for the month and colour settings. When that task
 * dispatches CHART_READY, displayGraph adds the new chart to the layout. The colour values survive
 * a restart through the saved state, but the month starts again at the current one. The activity
 * also registers itself with ViewServer on create, resume and destroy.
 */
package uk.org.branevan.epilepsyaction.me;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.debug.hv.ViewServer;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventListener;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.GraphEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.tasks.CreateGraphTask;

/**
 * Draw a graph
 * 
 */
public class GraphActivity extends SherlockActivity {
	// tied to xml definitions
	protected LinearLayout mLayout;
	protected AbstractChart mChart;
	protected GraphicalView mGraphView;
	
	protected TextView title;
	protected ImageButton previousArrow;
	protected ImageButton nextArrow;
	
	/**
	 * Always held at day 1 of its month, both here and by the arrow listeners, which set day 1 or
	 * change only the month.
	 */
	protected Calendar month;
	protected CreateGraphTask createGraph;
	
	protected ModelFragment model;
	/**
	 * Passed unchanged to every CreateGraphTask. A fresh start uses 0 and 32, and a restart takes
	 * the saved values.
	 */
	protected float colourStart;
	protected float colourOffset;
	
	private static final String COLOUR_START = "colourStart";
	private static final String COLOUR_OFFSET = "colourOffset";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.graph);
		this.month = Calendar.getInstance();
		// Day 1, so moving by a month never overflows a shorter month.
		this.month.set(Calendar.DAY_OF_MONTH, 1);
		this.model = new ModelFragment();
		this.title = (TextView) this.findViewById(R.id.calendar_title);
		this.title.setText(DateFormat.format("MMMM yyyy", this.month));
		this.previousArrow = (ImageButton) this.findViewById(R.id.calendar_previous);
		this.previousArrow.setOnClickListener(new PreviousMonthTappedListener());
		this.nextArrow = (ImageButton) this.findViewById(R.id.calendar_next);
		this.nextArrow.setOnClickListener(new NextMonthTappedListener());
		this.setTitle(R.string.app_name);
		this.mLayout = (LinearLayout) this.findViewById(R.id.graph_layout);
		if (savedInstanceState == null) {
			this.colourStart = 0;
			this.colourOffset = 32;
		} else {
			this.colourStart = savedInstanceState.getFloat(COLOUR_START);
			this.colourOffset = savedInstanceState.getFloat(COLOUR_OFFSET);
		}
		// Runs after the layout and title are found, because refreshGraph uses both.
		this.refreshGraph();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.initViewServer();
		} else {
			this.initViewServerHC();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViewServerHC() {
		// From Honeycomb on, this thread's StrictMode policy is set to permit everything before
		// the window is registered with ViewServer.
		StrictMode.ThreadPolicy threadPolicy =
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);
		ViewServer.get(this).addWindow(this);
	}
	
	private void initViewServer() {
		ViewServer.get(this).addWindow(this);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.model.setRetainInstance(false);
		this.model = null;
		ViewServer.get(this).removeWindow(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the colour values are saved. The month is not saved, so a recreated activity shows
		// the current month.
		outState.putFloat(COLOUR_START, this.colourStart);
		outState.putFloat(COLOUR_OFFSET, this.colourOffset);
		super.onSaveInstanceState(outState);
	}

	class PreviousMonthTappedListener implements View.OnClickListener {
		
		public void onClick(View v) {
			// In the first month of the year, moving back wraps to the last month of the year
			// before, on day 1. For example, January of year Y becomes December of Y-1. Otherwise
			// only the month goes down by one.
			if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
				month.set(month.get(Calendar.YEAR) - 1, month.getActualMaximum(Calendar.MONTH), 1);
			} else {
				month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
			}
			refreshGraph();
		}
		
	}
	
	class NextMonthTappedListener implements View.OnClickListener {

		public void onClick(View v) {
			// In the last month of the year, moving forward wraps to the first month of the next
			// year, on day 1. Otherwise only the month goes up by one.
			if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
				month.set(month.get(Calendar.YEAR) + 1, month.getActualMinimum(Calendar.MONTH), 1);
			} else {
				month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
			}
			refreshGraph();
		}
		
	}
	
	/**
	 * Attached to each chart view, but its click handler does nothing.
	 */
	class GraphTapListener implements View.OnClickListener {

		public void onClick(View v) {
		}
		
	}
	
	/**
	 * The old chart is removed at once, so the layout stays empty until the new task reports its
	 * chart. The title changes to the new month straight away.
	 */
	public void refreshGraph() {
		if (this.mGraphView != null) {
			this.mLayout.removeView(this.mGraphView);
		}
		EventListener graphReadyListener = new EventListener() {
			public void onEvent(Event event) {
				GraphEvent gEvent = (GraphEvent) event;
				displayGraph(gEvent.chart);
			}
		};
		if (this.createGraph != null) {
			// Only the newest month's graph is shown: a task still building another is dropped.
			this.createGraph.cancel(false);
		}
		this.createGraph = new CreateGraphTask(this.month, this.colourStart, this.colourOffset);
		// The listener is added before the task is started, so it is already in place when
		// CHART_READY arrives.
		createGraph.dispatcher.addListener(CreateGraphTask.CHART_READY, graphReadyListener);
		ModelFragment.executeAsyncTask(createGraph);
		this.title.setText(DateFormat.format("MMMM yyyy", this.month));
	}
	
	/**
	 * The chart is wrapped in a GraphicalView with 10 pixels of padding on each side and added to
	 * mLayout. It is kept in mGraphView so the next refresh can remove it.
	 */
	private void displayGraph(AbstractChart chart) {
		this.mChart = chart;
		this.mGraphView = new GraphicalView(this, this.mChart);
		this.mGraphView.setBackgroundResource(R.drawable.rounded_edges_bottom);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		mGraphView.setPadding(10, 10, 10, 10);
		mGraphView.setOnClickListener(new GraphTapListener());
		mLayout.addView(mGraphView, p);
	}
	
}
