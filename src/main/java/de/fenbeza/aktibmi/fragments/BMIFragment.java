/*
 * Shows a BMI dashboard built from the first row returned by the database handler. It picks a
 * language-specific scale image, fills in weight, goal, BMI and category labels in kilograms or
 * pounds, and rotates a needle over the scale. Tapping the current weight opens the add screen,
 * and tapping the goal weight opens a number dialog. If the table is empty, an empty-state panel
 * replaces the dashboard. Depending on the ad type passed to newInstance, one of three ad setups
 * is started, and a failed Amazon load falls back to the AdSense banner.
 */
package de.fenbeza.aktibmi.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.activities.AddActivity;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.AdHelper;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Fragment whose whole layout is built in onCreateView. The fields below are set there and read
 * later by the click listeners and the ad listener.
 */
public class BMIFragment extends Fragment {
    
    /**
     * Tag shared by every log call in this fragment and its inner listener.
     */
    private static final String LOG_TAG = "aktiBMI";
	
	/**
	 * The application's AdLayout object.
	 */
	private AdLayout adView_amazon;
	
	/**
	 * Your application's APP_KEY. This should be a constant in your application.
	 */
	private static final String APP_KEY = "YOUR_AMAZON_APP_KEY";
	
	/**
	 * Application context, set at the start of onCreateView and passed to the unit and formatting
	 * helpers.
	 */
	Context context;
	/**
	 * Inflated root view, kept so SampleAdListener can still find the AdSense views after
	 * onCreateView has returned.
	 */
	View view;  
	/**
	 * Entry shown on screen, and stays null when the table is empty. The desired-weight click
	 * listener reads it later.
	 */
	BMI first = null;	
	/**
	 * Unit suffix appended to every weight label. It is set together with kg and cmOrFt in
	 * onCreateView.
	 */
	String kgOrLb = "kg";
	/**
	 * Height unit suffix, which is left empty in pound mode.
	 */
	String cmOrFt = "cm";
	/**
	 * Chooses the range of the desired-weight dialog: 20–200 in kilogram mode, 40–400 otherwise.
	 */
	boolean kg = true;
	protected TextView labelUnitKG;
	protected TextView labelUnitKG2;
	/**
	 * One of "adsense", "amazon" or "amazonBanner" selects an ad setup in onCreateView. Any other
	 * value, including null, shows no ad.
	 */
	private String BMIFragmentAdType = "";
	
	
	
	/**
	 * Stores the ad type in the argument bundle. That way onCreate can read it again after the
	 * system recreates the fragment.
	 */
	public static BMIFragment newInstance(String adType) {
    	BMIFragment fragment = new BMIFragment();
        Bundle args = new Bundle();
        args.putString("adType", adType);
        fragment.setArguments(args);
        return fragment;
    }  
	
	/**
	 * Expects the arguments set by newInstance. If the fragment is built without them,
	 * getArguments() returns null and the next call throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);

	    // Get passed arguments
	    BMIFragmentAdType = getArguments().getString("adType");
	}
	
	/**
	 * Builds and fills the whole screen on each call. It reads the database, chooses the scale
	 * image, sets the units, fills the labels or the empty state, starts the needle animation, and
	 * then sets up ads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The application context is stored rather than the activity, so helpers that keep it do
		// not hold on to the activity.
		context = getActivity().getApplicationContext();
		// A new handler is opened on every view creation, and all rows are loaded only to show the
		// first one.
		DBHandler db = new DBHandler(getActivity(), null, null, 1);
		ArrayList<BMI> bmiList = db.getAllRows();
		
		view = inflater.inflate(R.layout.fragment_bmi, container, false);
		// Only the language code of the current configuration locale is used, so region variants
		// share one scale image.
		String loc = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		
		ImageView bmi_scala = (ImageView) view.findViewById(R.id.currentScala);
		ImageView bmi_needle = (ImageView) view.findViewById(R.id.currentNeedle);
		
		
		// Choose scala by lang
		int index_de = loc.indexOf("de");
		// Codes are tested in a fixed order and the first match wins. German leaves the drawable
		// set in the layout untouched, and any language not listed falls through to the English
		// scale.
		if (index_de > -1){
			// de
		} else {
			int index_es = loc.indexOf("es");
			if (index_es > -1){
				bmi_scala.setImageResource(R.drawable.bmi_scala_spanisch);
			} else {
				int index_hi = loc.indexOf("hi");
				if (index_hi > -1){
					bmi_scala.setImageResource(R.drawable.bmi_scala_hindi);
				} else {
					int index_ru = loc.indexOf("ru");
					if (index_ru > -1){
						// ru
						bmi_scala.setImageResource(R.drawable.bmi_scala_russisch);
					} else {
						int index_zh = loc.indexOf("zh");
						if (index_zh > -1){
							// zh
							bmi_scala.setImageResource(R.drawable.bmi_scala_chinesisch);
						} else {
							int index_pl = loc.indexOf("pl");
							if (index_pl > -1){
								// pl
								bmi_scala.setImageResource(R.drawable.bmi_scala_polish);
							} else {
								int index_ro = loc.indexOf("ro");
								if (index_ro > -1){
									// ro
									bmi_scala.setImageResource(R.drawable.bmi_scala_romania);
								} else {
									int index_ko = loc.indexOf("ko");
									if (index_ko > -1){
										// ko
										bmi_scala.setImageResource(R.drawable.bmi_scala_koreanisch);
									} else {
										int index_fr = loc.indexOf("fr");
										if (index_fr > -1){
											// fr
											bmi_scala.setImageResource(R.drawable.bmi_scala_french);
										} else {
											int index_nl = loc.indexOf("nl");
											if (index_nl > -1){
												// nl
												bmi_scala.setImageResource(R.drawable.bmi_scala_nederlands);
											} else {
												int index_pt = loc.indexOf("pt");
												if (index_pt > -1){
													// pt
													bmi_scala.setImageResource(R.drawable.bmi_scala_portugese);
												} else {
													int index_ja = loc.indexOf("ja");
													if (index_ja > -1){
														// ja
														bmi_scala.setImageResource(R.drawable.bmi_scala_japanese);
													} else {
														int index_it = loc.indexOf("it");
														if (index_it > -1){
															// it
															bmi_scala.setImageResource(R.drawable.bmi_scala_italia);
														} else {
															int index_ar = loc.indexOf("ar");
															if (index_ar > -1){
																// ar
																bmi_scala.setImageResource(R.drawable.bmi_scala_arabic);
															} else {
																int index_tr = loc.indexOf("tr");
																if (index_tr > -1){
																	// tr
																	bmi_scala.setImageResource(R.drawable.bmi_scala_turkish);
																} else {
																	int index_bn = loc.indexOf("bn");
																	if (index_bn > -1){
																		// bn
																		bmi_scala.setImageResource(R.drawable.bmi_scala_bengalian);
																	} else {
																		int index_nb = loc.indexOf("nb");
																		if (index_nb > -1){
																			// nb
																			bmi_scala.setImageResource(R.drawable.bmi_scala_norwegian);
																		} else {
																			int index_uk = loc.indexOf("uk");
																			if (index_uk > -1){
																				// uk
																				bmi_scala.setImageResource(R.drawable.bmi_scala_ukraine);
																			} else {
																				// per default english
																				bmi_scala.setImageResource(R.drawable.bmi_scala_english);
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		
		
		// Set units
		if (Functions.useUnitKilograms(context)){
			// The three unit fields are always assigned together so the labels and the dialog
			// range stay consistent.
			kg = true;
			kgOrLb = "kg";
			cmOrFt = "cm";
		} else {
			kg = false;
			kgOrLb = "lb";
			cmOrFt = "";
		}
		
		
		// A null list skips both the dashboard and the empty state, leaving the layout as
		// inflated. An empty list shows the empty-state panel.
		if(bmiList != null){
			if(bmiList.size() > 0){
				// Only the first row is displayed, and the order comes from getAllRows.
				first = bmiList.get(0);
				
				if(first != null){
			        final TextView tvCurrentDate = (TextView) view.findViewById(R.id.currentDate);
			        final TextView tvCurrentWeight = (TextView) view.findViewById(R.id.currentWeight);
			        final TextView tvCurrentDesiredWeight = (TextView) view.findViewById(R.id.currentDesiredWeight);
			        final TextView tvCurrentDifferenz = (TextView) view.findViewById(R.id.currentDifferenz);
			        final TextView tvCurrentBMI = (TextView) view.findViewById(R.id.currentBMI);
			        final TextView tvCurrentWeightHeight = (TextView) view.findViewById(R.id.currentWeightHeight);
			        final TextView tvUnderWeightRangeMax = (TextView)view.findViewById(R.id.tvUnderWeightRangeMax);
			        final TextView tvNormalWeightRangeMin = (TextView)view.findViewById(R.id.tvNormalWeightRangeMin);
			        final TextView tvNormalWeightRangeMax = (TextView)view.findViewById(R.id.tvNormalWeightRangeMax);
			        final TextView tvOverWeightRangeMax = (TextView)view.findViewById(R.id.tvOverWeightRangeMax);
			        final TextView tvDifferenceKilogram = (TextView)view.findViewById(R.id.tvDifferenceKilogram);
			        final TextView tvDifferenceText = (TextView)view.findViewById(R.id.tvDifferenceText);
			        labelUnitKG = (TextView)view.findViewById(R.id.labelUnitKG);
			        labelUnitKG.setText(kgOrLb);
			        labelUnitKG2 = (TextView)view.findViewById(R.id.labelUnitKG2);
			        labelUnitKG2.setText(kgOrLb);
			        
			        // calculate min and max normal weight
		    		final double LINE_MAX = Functions.getMaxNormalWeight(context, first.Height, first.Height_ft, first.Height_inch);
		    		final double LINE_MIN = Functions.getMinNormalWeight(context, first.Height, first.Height_ft, first.Height_inch);
		    		
		    		// The BMI is rounded to one decimal before it is classified, so the category
		    		// bands below are compared against values like 24.9 or 25.0.
		    		double BMI = Functions.Round(Functions.CalculateBMI(getActivity().getApplicationContext(), first.Weight, first.Height, first.Height_ft, first.Height_inch), 1);
		    		String formatedBMI = String.format("%.1f", BMI);
		    		
		    			// Casting truncates, so a bound of 56.8 becomes 56. The pound conversion
		    			// below also works on the truncated kilogram value and is truncated again.
		    			int underWeightMax = (int)LINE_MIN;
		    			int normalWeightMax = (int)LINE_MAX;
		    			  		    			
		    			if(kg == false){
		    				underWeightMax = (int) Functions.kilogramsToPound(context, underWeightMax);
		    				normalWeightMax = (int) Functions.kilogramsToPound(context, normalWeightMax);
		    			}
		    			
		    			// The four range labels share two boundaries: the underweight maximum is
		    			// also the normal minimum, and the normal maximum marks the start of
		    			// overweight.
		    			tvUnderWeightRangeMax.setText("<" + underWeightMax + " " + kgOrLb);
		    			tvNormalWeightRangeMin.setText(underWeightMax + " " + kgOrLb);
		    			tvNormalWeightRangeMax.setText(normalWeightMax + " " + kgOrLb);
		    			tvOverWeightRangeMax.setText(">" + normalWeightMax + " " + kgOrLb);
		    			
		    			
		    			// Classic BMI bands. Below 18.5 is underweight, 18.5–24.9 normal, then
		    			// three overweight grades, and 40 or more is the top grade. Example:
		    			// weight 50.0 with underWeightMax 56 gives "6.0 kg" to gain.
		    			if(BMI < 18.5){
		    				tvDifferenceText.setText(getString(R.string.text_underWeight));
		    				tvDifferenceText.setTextColor(Color.parseColor("#82cde7"));
		    				tvDifferenceKilogram.setTextColor(Color.parseColor("#82cde7"));
		    				// Underweight shows the gap between the stored weight and the start
		    				// of the normal range, printed with one decimal.
		    				tvDifferenceKilogram.setText(String.format("%.1f", underWeightMax-first.Weight) + " " + kgOrLb);
	    			        tvDifferenceKilogram.setBackgroundResource(R.drawable.circle_border_blue);
		    			} else if(BMI >= 18.5 && BMI <= 24.9){
		    				// For normal weight the circle label is hidden, so no difference is
		    				// shown.
		    				tvDifferenceText.setText(getString(R.string.text_normalWeight));
		    				tvDifferenceText.setTextColor(Color.parseColor("#cad23b"));
		    				tvDifferenceKilogram.setVisibility(View.GONE);
		    			} else if(BMI >= 25.0 && BMI <= 29.9){
		    				tvDifferenceText.setText(getString(R.string.text_overweight_1));
		    				tvDifferenceText.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setTextColor(Color.parseColor("#d22c27"));
		    				// For the overweight grades, the amount to lose is measured to the
		    				// truncated top of the normal range. Example: 90.0 − 76 gives "14.0
		    				// kg".
		    				tvDifferenceKilogram.setText(String.format("%.1f", (first.Weight-normalWeightMax)) + " " + kgOrLb);
	    			        tvDifferenceKilogram.setBackgroundResource(R.drawable.circle_border_red);
		    			} else if(BMI >= 30 && BMI <= 34.9){
		    				tvDifferenceText.setText(getString(R.string.text_overweight_2));
		    				tvDifferenceText.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setText(String.format("%.1f", (first.Weight-normalWeightMax)) + " " + kgOrLb);
	    			        tvDifferenceKilogram.setBackgroundResource(R.drawable.circle_border_red);
		    			} else if(BMI >= 35 && BMI <= 39.9){
		    				tvDifferenceText.setText(getString(R.string.text_overweight_3));
		    				tvDifferenceText.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setText(String.format("%.1f", (first.Weight-normalWeightMax)) + " " + kgOrLb);
	    			        tvDifferenceKilogram.setBackgroundResource(R.drawable.circle_border_red);
		    			} else if(BMI >= 40.0){
		    				tvDifferenceText.setText(getString(R.string.text_overweight_4));
		    				tvDifferenceText.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setTextColor(Color.parseColor("#d22c27"));
		    				tvDifferenceKilogram.setText(String.format("%.1f", (first.Weight-normalWeightMax)) + " " + kgOrLb);
	    			        tvDifferenceKilogram.setBackgroundResource(R.drawable.circle_border_red);
		    			}
		    			
		    
		    	    
			    	    // The creation date is formatted with the device's short date format and
			    	    // put after the status text.
			    	    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			    	    
			    	    String str_date = getResources().getString(R.string.text_status) + " " + dateFormat.format(first.Created);
			    	    
		    	    
			    	    // Difference to the desired weight, or a colored note once it is reached
			    	    String diff;
					    // Rounding to two decimals before the one-decimal format removes
					    // floating-point noise. For example, 82.3 − 75 is 7.2999… in binary, and
					    // it becomes 730 / 100 = 7.3, shown as "7.3". Equal weights show the
					    // goal-reached text in its own color instead.
					    if (first.Weight > first.DesiredWeight) {
					    	double roundOff = Math.round((first.Weight - first.DesiredWeight) * 100.0) / 100.0;
					    	diff = String.format(getResources().getString(R.string.text_difference), String.format("%.1f", roundOff), kgOrLb);
					    } else if (first.Weight < first.DesiredWeight) {
					    	double roundOff = Math.round((first.DesiredWeight - first.Weight) * 100.0) / 100.0;
					    	diff = String.format(getResources().getString(R.string.text_difference), String.format("%.1f", roundOff), kgOrLb);
					    } else {
					    	diff = getResources().getString(R.string.text_target_weight_reached);
					    	tvCurrentDifferenz.setTextColor(Color.parseColor("#97c00e"));
					    }
					    
					    // change weight color if user is not in normal range
					    if(first.Weight > Functions.kilogramsToPound(context, LINE_MAX)){
					    	tvCurrentWeight.setTextColor(Color.parseColor("#d22c27"));
					    } else if(first.Weight < Functions.kilogramsToPound(context, LINE_MIN)){
					    	tvCurrentWeight.setTextColor(Color.parseColor("#82cde7"));
					    }
					    
					    // This BMI is not rounded here, unlike the one used for classification;
					    // only FormatNumber shapes how it is displayed.
					    double bmi = Functions.CalculateBMI(getActivity().getApplicationContext(), first.Weight, first.Height, first.Height_ft, first.Height_inch);
					    tvCurrentWeight.setText(Functions.FormatNumber(getActivity(), Functions.Round(first.Weight,1)));
					    tvCurrentDesiredWeight.setText(Functions.FormatNumber(getActivity(),Functions.Round(first.getDesiredWeight(),1)));
					    tvCurrentDate.setText(str_date);
					    tvCurrentDifferenz.setText(diff);
					    tvCurrentBMI.setText(Functions.FormatNumber(getActivity(), bmi));
					    
					    
					    
					    // The height text is followed by cmOrFt, which is empty in pound mode, so
					    // only displayHeight's own output describes imperial heights.
					    tvCurrentWeightHeight.setText( Functions.displayHeight(Functions.useUnitKilograms(context), first.Height, first.Height_ft, first.Height_inch) + " " + cmOrFt + ", " +  String.format("%.1f", first.Weight) + " " + kgOrLb);
					   
					        // configure rotation
							float grad =  (float) Functions.Degrees(Functions.Round(Functions.CalculateBMI(getActivity().getApplicationContext(), first.Weight, first.Height, first.Height_ft, first.Height_inch), 1));
							
						    // calculate rotation
							RotateAnimation animation = new RotateAnimation(0, grad, // from, to
						            Animation.RELATIVE_TO_SELF, .5f, // pivotX type,
						            Animation.RELATIVE_TO_SELF, 1.0f);// pivotY type
					        
						    // Setup animation
						    animation.setDuration(1500); // 1.5 second
						    // Without fill-after, the needle would jump back to zero degrees when
						    // the animation ends. The pivot set above is the horizontal center of
						    // the needle's bottom edge, so it swings around its base.
						    animation.setFillAfter(true);
						    animation.setInterpolator(new LinearInterpolator());  // constant speed
						    
						    // start animation
						    bmi_needle.startAnimation(animation);
						    
						    
					        // actions
					        LinearLayout boxCurrentWeight = (LinearLayout)view.findViewById(R.id.boxCurrentWeight);
					        LinearLayout boxCurrentDesiredWeight = (LinearLayout)view.findViewById(R.id.boxCurrentDesiredWeight);
					        
					        // Opens the add screen each time it is tapped. The dashboard is not
					        // refreshed from here, so new data only appears once onCreateView runs
					        // again.
					        boxCurrentWeight.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            	Intent intent = new Intent(getActivity(), AddActivity.class);
									startActivity(intent);
					            }
					        });
					        
					        // The title is read now, while the fragment is attached, because the
					        // listener may run later.
					        final String title = getString(R.string.text_choose_desiredWeight);
					        boxCurrentDesiredWeight.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            	// The dialog range follows the unit chosen when the view was
					            	// created. It starts at the stored desired weight and writes
					            	// the result into the desired-weight label.
					            	if(kg){
					            		new Functions().NumberDialog(getActivity(), context, title, 20, 200,
												Functions.FormatNumber(getActivity(), first.getDesiredWeight()), null,
												tvCurrentDesiredWeight, 9);
					            	} else {
					            		new Functions().NumberDialog(getActivity(), context, title, 40, 400,
												Functions.FormatNumber(getActivity(), first.getDesiredWeight()), null,
												tvCurrentDesiredWeight, 9);
					            	}
					            }
					        });
		    			
					    
				} 
		    			
			} else {

		        // For an empty table, the summary and scale sections are removed from the layout
		        // and the empty-state panel is shown in their place.
		        LinearLayout layout_top = (LinearLayout) view.findViewById(R.id.layout_top);
				LinearLayout layout_scala = (LinearLayout) view.findViewById(R.id.layout_scale);
				RelativeLayout layout_nothing_to_show = (RelativeLayout) view.findViewById(R.id.layout_nothing_to_show);
				layout_nothing_to_show.setVisibility(View.VISIBLE);
		        layout_top.setVisibility(View.GONE);
		        layout_scala.setVisibility(View.GONE);
			}
		}
		
		// load adsense Banner
		if("adsense".equals(BMIFragmentAdType)){
			// The AdSense banner and its container both come from the inflated layout and are
			// handed to AdHelper for loading.
			AdView adView = (AdView) view.findViewById(R.id.adView);
			LinearLayout adViewContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
			new AdHelper().init(getActivity().getApplicationContext(), adViewContainer, adView);
		}  
		// load amazon Banner
		else if("amazon".equals(BMIFragmentAdType)){			
			// Logging and test mode are switched off before the key is registered and the ad view
			// is used.
			AdRegistration.enableLogging(false);
			AdRegistration.enableTesting(false);	
			
			adView_amazon = (AdLayout) view.findViewById(R.id.adView_amazon);
			adView_amazon.setListener(new SampleAdListener());
		
			LinearLayout adViewContainerAmazon = (LinearLayout) view.findViewById(R.id.adViewContainerAmazon);
		
		
			// A rejected app key is only logged. The ad helper is still called next, and a failed
			// load then reaches onAdFailedToLoad.
			try {
			    AdRegistration.setAppKey( APP_KEY );
			} catch ( final IllegalArgumentException e ) {
				Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
			}
			 
			// The listener is attached before loading starts, so load results reach
			// SampleAdListener.
			new AdHelper().initAmazonAd(context, adView_amazon, adViewContainerAmazon);
		}  
		// load amazon Banner
		else if("amazonBanner".equals(BMIFragmentAdType)){					
	
			// This banner mode needs only its container and the activity, and sets no listener, so
			// it has no AdSense fallback.
			LinearLayout adViewContainerAmazon_banner = (LinearLayout) view.findViewById(R.id.adViewContainerAmazon_banner);
		
			new AdHelper().initAmazonBanner(context, adViewContainerAmazon_banner, getActivity());
		}
		
		// The same view is also kept in the view field for the ad listener.
		return view;
	}
	
	/**
	 * SampleAdListener is simply an inner class for receiving loaded ad notifications.
	 */
	class SampleAdListener extends DefaultAdListener {

		/**
		 * Called when an ad is successfully loaded.
		 */
		@Override
		public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
			// Only logs the type of the loaded ad; nothing on screen changes.
			Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
		}

		/**
		 * Called when an ad failed to load.
		 */
		@Override
		public void onAdFailedToLoad(final Ad ad, final AdError error) {
			// load adsense instead of the amazon ad
			AdView adView = (AdView) view.findViewById(R.id.adView);
			// Falls back to AdSense using the stored root view and the activity's application
			// context, so it depends on onCreateView having run and the fragment still being
			// attached.
			LinearLayout adViewContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
			new AdHelper().init(getActivity().getApplicationContext(), adViewContainer, adView);
			
			// The error code and message are logged after the fallback banner has been started.
			Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
		}

		/**
		 * Called when an ad is expanding the screen. Pausing and resuming activities, if needed, may be done here.
		 */
		@Override
		public void onAdExpanded(final Ad ad) {
			Log.i(LOG_TAG, "Ad expanded.");
		}

		/**
		 * Called when an ad is collapsing the screen from an expanded state or overlay. Pause other activities or perform
		 * other cleanup actions here.
		 */
		@Override
		public void onAdCollapsed(final Ad ad) {
			Log.i(LOG_TAG, "Ad collapsed.");
		}
	}

}
