/*
 * Builds a month's seizure and medication chart off the UI thread and announces it through an
 * event. doInBackground loads the month's seizures and the medicines and turns them into a
 * SeizureDataSet and a DoseDataSet. It then fills the parallel datasets and renderers lists: a bar
 * chart for each index up to the daily maximum, or one placeholder when there are no seizure
 * types, plus one segmented dose chart appended last. checkParameters confirms that these lists
 * and the chart-type array line up before they are combined into one CombinedXYChart, which
 * onPostExecute sends to dispatcher listeners as CHART_READY.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.telrolor.dispatcher.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.SegmentedChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.events.GraphEvent;
import uk.org.branevan.epilepsyaction.model.graph.DoseDataSet;
import uk.org.branevan.epilepsyaction.model.graph.SeizureDataSet;
import uk.org.branevan.epilepsyaction.model.graph.SeizuresByType;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class CreateGraphTask extends AsyncTask<Void, Void, AbstractChart>
{
	public static final String CHART_READY = "uk.org.branevan.epilepsyaction.model.tasks.chartReady";
	public static final String TITLE = "title";
	public static final String CHART = "chart";
	/**
	 * Parallel to doseColours and to the string ids in generateDosesChart: index i of each
	 * describes the same state. NOT_REQUIRED is absent, so it never gets a series.
	 */
	public static DoseTakenState[] doseStates = new DoseTakenState[]{DoseTakenState.NOT_DUE, DoseTakenState.FULL_DOSE, DoseTakenState.TAKEN_DIFFERENTLY, DoseTakenState.DOSE_MISSED};
	public static int[] doseColours = new int[]{Color.DKGRAY, Color.argb(255, 0, 230, 0), Color.argb(255, 255, 128, 0), Color.RED};
	/**
	 * Hue of the first seizure type and the hue step between types, used by generateColours; the
	 * constructor always replaces these defaults.
	 */
	private float colourStart = -1;
	private float colourOffset = -1;
	
	private ArrayList<XYMultipleSeriesDataset> datasets; 
	private ArrayList<XYMultipleSeriesRenderer> renderers;
	private Calendar month;
	/**
	 * Divisor that sets the height of one dose row relative to the highest seizure value.
	 */
	private int mDoseSpacing = 20;
	private int[] colours;
	public EventDispatcher dispatcher;
	
	public enum DoseTakenState
	{
		NOT_DUE,
		FULL_DOSE,
		TAKEN_DIFFERENTLY,
		DOSE_MISSED,
		NOT_REQUIRED
	}
	
	public CreateGraphTask(Calendar month, float colourStart, float colourOffset)
	{
		super();
		dispatcher = new EventDispatcher();
		this.month = month;
		this.colourStart = colourStart;
		this.colourOffset = colourOffset;
	}
	
	public int getDoseSpacing()
	{
		// Integer division, so the default 20 becomes 10 in landscape and each dose row is twice
		// as tall there: a highestValue of 40 gives a gap of 2 in portrait and 4 in landscape.
		int spacing = mDoseSpacing;
		if (EAApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			spacing = mDoseSpacing / 2;
		}
		return spacing;
	}

	@Override
	protected AbstractChart doInBackground(Void... params) 
	{
		// Runs on the worker thread; the same seizure list is passed to both the seizure and the
		// dose dataset builders.
		ArrayList<EAVO> seizures = TaskFactory.getSeizuresForDate(month, null).getEAVOs();
		SeizureDataSet data = getSeizureDataset(seizures);
		DoseDataSet doseData = getDosesDataset(seizures);
		
		int nTypes = data.getNumberOfTypes();
		int numberOfDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		float highestValue = data.getHighestValue();
		int maxSeizuresPerDay = data.getMaxSeizuresPerDay();
		//The maximum of 1 chart or the maximum amount of seizures per day
		int totalCharts = Math.max(1, maxSeizuresPerDay);
		//The amount of charts for the doses
		int doseCharts = 1;
		
		generateColours(nTypes);
		
		datasets = new ArrayList<XYMultipleSeriesDataset>();
		renderers = new ArrayList<XYMultipleSeriesRenderer>();

		// Chart types must line up index by index with datasets and renderers: the first
		// totalCharts entries are bars, and the last is the segmented dose chart that
		// generateDosesChart appends at the end.
		String[] types = new String[totalCharts + doseCharts];
		for (int i = 0, l = totalCharts + doseCharts; i < l; i++)
		{
			types[i] = i < totalCharts ? BarChart.TYPE : SegmentedChart.TYPE;
		}
		
		// With no seizure types only one placeholder dataset is added, which matches the single
		// bar slot only when totalCharts is 1; checkParameters throws if the counts disagree.
		if (nTypes == 0)
		{
			generateEmptyChart(types, numberOfDays);
		}
		else
		{
			generateSeizuresChart(data, types, maxSeizuresPerDay, numberOfDays, highestValue, nTypes, doseData.size());
		}
		
		// Not rounded, so a month of short seizures still gets a gap: 9 / 20 gives 0.45.
		float gap = highestValue / getDoseSpacing();
		// Dose rows start one gap above the tallest seizure value, so they sit in the headroom
		// that the seizure charts reserve above their bars.
		double beginAt = highestValue + gap;
		generateDosesChart(doseData, numberOfDays, highestValue, beginAt, gap);
		
		// Fails with IllegalArgumentException, giving the counts in the message, before
		// CombinedXYChart is built.
		checkParameters(types, datasets, renderers);

		return new CombinedXYChart( datasets, renderers, types );
	}
	
	private void generateSeizuresChart(SeizureDataSet data, String[] types, int maxSeizuresPerDay, int nDays, float highestValue, int nTypes, int nMeds)
	{
		// Extra y-axis headroom for the dose rows. With 3 medicines, highestValue 40 and spacing
		// 20, this is 4 * 2.0 = 8, giving a y max of 48.
		float doses = (nMeds+1)*(highestValue / getDoseSpacing());
		String yAxisTitle = EAApplication.getContext().getString(R.string.length_minutes);
		// One chart per index j, each holding every seizure type's series for that index as
		// produced by generateSeriesForIndex.
		for (int j = 0; j < maxSeizuresPerDay; j++)
		{
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			// Only chart j 0 shows the legend and labels, through the useLegend argument, so the
			// overlaid charts don't repeat them.
			XYMultipleSeriesRenderer renderer = getMultipleRenderer(yAxisTitle, j == 0, nDays, highestValue + doses, j == 0);
			
			for (int i = 0; i < nTypes; i++)
			{
				SeizuresByType sByType = data.types.get(i);
				XYSeries series = sByType.generateSeriesForIndex(j, nDays);
				dataset.addSeries(series);
				
				// Later layers are darker: the brightness factor is 1 - 0.8 / maxSeizuresPerDay *
				// j, so with 4 per day the charts get 1.0, 0.8, 0.6 and 0.4 of the type colour.
				XYSeriesRenderer subRenderer =  getSubRenderer(colours[i], 1 - (0.8f / maxSeizuresPerDay) * j);
				renderer.addSeriesRenderer(subRenderer);
			}
			
			// Inserted at the front, so the last chart built comes first in the list, while the
			// dose chart added afterwards stays at the end to match the last type.
			datasets.add(0, dataset);
			renderers.add(0, renderer);
		}
	}
	
	private void generateDosesChart(DoseDataSet doseData, int nDays, float highestValue, double yValue, float gap)
	{
		Context context = EAApplication.getContext();
		int[] stateIds = new int[]{ R.string.dose_not_due, R.string.dose_full, R.string.dose_differently, R.string.dose_missed };
		
		XYMultipleSeriesDataset heatDataset = new XYMultipleSeriesDataset();
		// The y maximum, highestValue plus one more gap than there are medicines, matches the y
		// maximum generateSeizuresChart uses, so the overlaid charts share one vertical scale.
		XYMultipleSeriesRenderer heatRenderer = getHeatRenderer(doseData, nDays, highestValue + ((doseData.size() + 1) * gap), yValue, gap);
		
		for (int i = 0, l = doseStates.length; i < l; i++)
		{
			// One series per dose state, taking its colour from doseColours at full brightness.
			XYValueSeries series = doseData.getSeriesForState(gap, context.getString(stateIds[i]), doseStates[i], yValue);
			XYSeriesRenderer renderer = getSubRenderer(doseColours[i], 1);
			heatDataset.addSeries(series);
			heatRenderer.addSeriesRenderer(renderer);
		}
		
		datasets.add(heatDataset);
		renderers.add(heatRenderer);
	}
	
	private void generateEmptyChart(String[] types, int nDays)
	{
		String yAxisTitle = EAApplication.getContext().getString(R.string.length_minutes);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Fixed y maximum of 30 with the no-seizures title, since there are no values to scale by.
		XYMultipleSeriesRenderer renderer = getMultipleRenderer(yAxisTitle, false, nDays, 30, true);
		setEmptyChartSettings(EAApplication.getContext(), renderer);
		
		XYSeries series = new XYSeries("");
		// A zero for every day keeps the x axis populated across the whole month.
		for (int i = 0; i < nDays; i++)
		{
			series.add(i, 0);
		}
		dataset.addSeries(series);
		XYSeriesRenderer subRenderer = getSubRenderer(Color.BLACK, 1);
		subRenderer.setChartValuesTextSize(24);
		renderer.addSeriesRenderer(subRenderer);
		
		datasets.add(dataset);
		renderers.add(renderer);

	}
	
	@Override
	protected void onPostExecute(AbstractChart result) 
	{
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground and hands the combined chart to the listeners
		// on dispatcher.
		dispatcher.dispatchEvent(new GraphEvent(CHART_READY, result));
	}
	
	private SeizureDataSet getSeizureDataset(ArrayList<EAVO> seizures)
	{
		SeizureDataSet data = new SeizureDataSet(month);
		data.date = month;
		data.parseData(seizures);
		return data;
	}
	
	protected DoseDataSet getDosesDataset(ArrayList<EAVO> seizures)
	{
		int numberOfDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<EAVO> medicines =  TaskFactory.getMedicines(null).getEAVOs();
		
		DoseDataSet dosesDataset = new DoseDataSet();
		dosesDataset.parseMedicines(numberOfDays, month, medicines);
		return dosesDataset;
	}
	
	private void setChartSettings(String yAxisTitle, XYMultipleSeriesRenderer renderer, Boolean showLegend, Boolean showAxes, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor, boolean useLegend, int numberOfDays)
	{
		renderer.setYTitle(yAxisTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		
		renderer.setAxisTitleTextSize(20);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setXLabelsColor(labelsColor);
		renderer.setYLabelsColor(0, labelsColor);
		
		renderer.setYLabelsPadding(3);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMargins(new int[] {50,50,10,20});
		
		renderer.setShowLegend(useLegend);
		renderer.setUseLegendForLayout(true);
		renderer.setShowLabels(useLegend);
		renderer.setShowAxes(showAxes);
		
		renderer.setChartTitle("");
		renderer.setMarginsColor(Color.WHITE);
		renderer.clearXTextLabels();
		renderer.setDisplayValues(false);
		
		renderer.setXLabels(-1);
		renderer.setYLabels(10);

		renderer.setPanEnabled(true, false);
		// Panning is horizontal only and stops at 0.5 and at one past the last day; the callers'
		// initial x range of 0.5 to 7.5 shows about a week.
		renderer.setPanLimits(new double[]{0.5, numberOfDays + 1, 0, 0});

		renderer.setBarSpacing(0.2);
	}
	
	private void setEmptyChartSettings(Context context, XYMultipleSeriesRenderer renderer)
	{
		renderer.setShowLegend(false);
		renderer.setChartTitle(context.getString(R.string.no_seizures));
	}
	
	private XYSeriesRenderer getSubRenderer(int colour, float value)
	{
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		
    	float[] hsv = new float[3];
    	Color.colorToHSV(colour, hsv);
    	// Scales only the HSV value (brightness) while hue and saturation stay, so 1 keeps the
    	// colour and smaller factors darken it.
    	hsv[2] *= value;
    	int color = Color.HSVToColor(hsv);
    	
		renderer.setColor(color);
		renderer.setChartValuesTextSize(20);
		renderer.setDisplayChartValues(false);
		return renderer;
	}
	
	private XYMultipleSeriesRenderer getHeatRenderer(DoseDataSet data, int numberOfDays, float maxValue, double yValue, float gap)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(30);
		setChartSettings("", renderer, false, false, 0.5, 7.5, 0, maxValue, Color.BLACK, Color.BLACK, true, numberOfDays);
		
		//Add ticks 
		renderer.setYLabels(-1);
		renderer.clearYTextLabels();
		// Medicine names become y-axis text labels in place of numeric labels, starting 0.4 below
		// yValue and moving up one gap per medicine.
		double i = yValue - 0.4d;
		for (String medName : data.getMedNames())
		{
			renderer.addYTextLabel(i, medName);
			renderer.setClickEnabled(true);
			renderer.setSelectableBuffer(30);
			i += gap;
		}
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsPadding(-5f);
		return renderer;
	}
	
	private XYMultipleSeriesRenderer getMultipleRenderer(String yAxisTitle, Boolean showLegend, int numberOfDays, float maxValue, boolean useLegend)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		setChartSettings(yAxisTitle, renderer, showLegend, true, 0.5, 7.5, 0, maxValue, Color.BLACK, Color.BLACK, useLegend, numberOfDays);
		for (int i = 1; i <= numberOfDays; i++)
		{
			renderer.addXTextLabel(i, String.valueOf(i));
		}
		return renderer;
	}
	
    private void generateColours(int l) {
    	// One hue per seizure type, stepping by colourOffset from colourStart
    	colours = new int[l];
    	for (int i = 0; i < l; i++)
    	{
        	// Saturation and value are fixed at 0.8, so types differ by hue alone; for example, a
        	// start of 0 and an offset of 40 give hues 0, 40 and 80.
        	float[] hsv = new float[] { colourStart + colourOffset * i, 0.8f, 0.8f};
        	int color = Color.HSVToColor(hsv);
        	colours[i] = color;
    	}
	}
	
	/**
	 * Requires non-empty types, datasets and renderers of equal length, and each dataset's series
	 * count must equal its renderer's series-renderer count; any mismatch throws
	 * IllegalArgumentException.
	 */
	private static void checkParameters(String[] types, ArrayList<XYMultipleSeriesDataset> datasets, ArrayList<XYMultipleSeriesRenderer> renderers) {
	    if (types == null || types.length == 0 || datasets == null || renderers == null
	        || datasets.size() == 0 || renderers.size() == 0) {
	      throw new IllegalArgumentException(
	          "Types, dataset and renderer should be not null and must contain at least 1 item");
	    }
	    if (datasets.size() != renderers.size() || datasets.size() != types.length || renderers.size() != types.length) {
	      throw new IllegalArgumentException(
	          "Types, dataset and renderer should have the same number of items - dataset: " + datasets.size() + " renderer: "+renderers.size() + " types: " + types.length);
	    }
	    for (int i = 0, l = datasets.size(); i < l; i++) {
	    	XYMultipleSeriesDataset dataset = datasets.get(i);
	    	XYMultipleSeriesRenderer renderer = renderers.get(i);
	    	if (dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
	    	      throw new IllegalArgumentException("Dataset and renderer " + l + " should have the same number of series - dataset: " + dataset.getSeriesCount() + " renderer: " + renderer.getSeriesRendererCount());
	    	}
	    }
	  }

}
