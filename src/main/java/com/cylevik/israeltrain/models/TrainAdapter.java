/*
 * Binds a list of TrainSchedule entries to a list view with three kinds of row: a date header, an
 * empty-schedule notice and a train row. getItemViewType and getView both branch on the entry's
 * isHeader flag first and its isEmpty flag second, so entries must carry those flags before
 * binding. Train rows reuse recycled views through a ViewHolder kept as the view tag, then get
 * times, transfer count, delay badge, occupancy icon and an accessibility description. The
 * isWriteBack flag picks the header caption, and reminder-icon taps go to the listener given to
 * setAddReminderListener, if one is set, along with an analytics event for the app language.
 */
package com.cylevik.israeltrain.models;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;

import java.util.ArrayList;

/**
 * Custom Adapter class for common implementation of train list view.
 */
public class TrainAdapter extends ArrayAdapter<TrainSchedule>
{
	/**
	 * The same list handed to the ArrayAdapter superclass; getCount and getView read it directly,
	 * so changes made to it show on the next redraw.
	 */
	private ArrayList<TrainSchedule>categoriesList;
	private Activity activity;
	/**
	 * Stays null until setAddReminderListener is called; a reminder tap then only sends the
	 * analytics event.
	 */
	private AddReminderListener addReminderListener;
	/**
	 * True makes the header caption trainBack; false makes it forwardTrain.
	 */
	boolean isWriteBack;
	
	public TrainAdapter(Activity context, int textViewResourceId, ArrayList<TrainSchedule>categoriesList,boolean isWriteBack) {
		super(context, textViewResourceId, categoriesList);
		this.activity = context;
		this.categoriesList = categoriesList;
		this.isWriteBack=isWriteBack;
	}
	 /**
     * Return total ViewTypeCount
     */
    @Override
    public int getViewTypeCount() {
        // One type per row layout, three in all, so the list view only hands back a recycled
        // convertView of the same kind of row.
        return ItemTypes.values().length;
    }
    /**
     * Return ItemViewType according to list data
     */
    @Override
    public int getItemViewType(int position) {
        // The header test runs before the empty test, so an entry with both flags counts as a
        // header, the same order getView uses.
        if (categoriesList.get(position).isHeader) {
            return ItemTypes.HEADER.ordinal();
        }
        if (categoriesList.get(position).isEmpty) {
            return ItemTypes.EMPTY_TEXT.ordinal();
        }
       return ItemTypes.ITEM.ordinal();
        
    }
	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TrainSchedule trainSchedule = categoriesList.get(position);
		
		// Header and empty rows are inflated fresh on every call and ignore convertView; only
		// train rows are recycled.
		LayoutInflater mInflater = LayoutInflater.from(activity);
		if (trainSchedule.isHeader) {
			View view = mInflater.inflate(R.layout.search_title_date, null);
			LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.header_layout);
			TextView tvleft = (TextView) view.findViewById(R.id.header_tv_left);
			TextView tvright = (TextView) view.findViewById(R.id.header_tv_right);
			String header;
			if (isWriteBack==false) {
				header= activity.getString(R.string.forwardTrain);
			}else{
				header= activity.getString(R.string.trainBack);
			}
			// Left-to-right puts the caption on the left and the date on the right with left
			// gravity; otherwise the two swap and the layout aligns right.
			if(TrainApp.isLeftToRight())
			{
				lLayout.setGravity(Gravity.LEFT);
				tvleft.setText(header);
				tvright.setText(trainSchedule.getDate());
			}else{
				lLayout.setGravity(Gravity.RIGHT);
				tvright.setText(header);
				tvleft.setText(trainSchedule.getDate());
				
			}
			return view;
		} 
		if (trainSchedule.isEmpty) {
			View view = mInflater.inflate(R.layout.empty_row, null);
			TextView tvEmpty = (TextView) view.findViewById(R.id.textView_empty);
			tvEmpty.setText(R.string.empty_schedule);
			return tvEmpty;
			
		}
		ViewHolder holder;
		// First bind of a row inflates it and caches its subviews in a ViewHolder tag, so later
		// binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater=LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.train_row, null);
			holder = new ViewHolder();
			holder.departureTime = (TextView) convertView.findViewById(R.id.textView_departure_time);
			holder.arrivalTime = (TextView) convertView.findViewById(R.id.textView_arrival_time);
			holder.numberOfSwitches = (TextView) convertView.findViewById(R.id.textView_no_of_switches);
			holder.textView_Latee = (TextView) convertView.findViewById(R.id.textView_Latee);
			holder.llOfLate = (LinearLayout) convertView.findViewById(R.id.llOfLate);
			holder.myItem = (LinearLayout) convertView.findViewById(R.id.frameLayout1);
			holder.reminderIcon = (ImageView) convertView.findViewById(R.id.iv_reminder_icon);
			holder.imageViewOmes = (ImageView) convertView.findViewById(R.id.imageViewOmes);
			holder.imageView_arrow = (ImageView)  convertView.findViewById(R.id.imageView_arrow);
			// The arrow is turned 180 degrees only for English, and only when the row is inflated;
			// Hebrew and Arabic keep the drawable as drawn.
			switch (TrainApp.getLanguage())
			{
				case ENGLISH:	
					holder.imageView_arrow.setRotation(180);
				break;
				case HEBREW:
				break;
				case ARABIC:
				break;
			}
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a reused row reads its own train's time.
		holder.reminderIcon.setContentDescription(activity.getResources().getString(R.string.add_reminder_title) + ", "+activity.getString(R.string.at)+", " + trainSchedule.getDepartureTime() + ", " );
		
		 if (trainSchedule != null) {
			 
				// Keeps the hours and minutes: the substring runs from length-8 to length-3, so a
				// value ending in "10:25:00" shows "10:25"; a string shorter than 8 characters
				// makes substring throw.
				String departureTime=trainSchedule.getDepartureTime().substring(trainSchedule.getDepartureTime().length()-8, trainSchedule.getDepartureTime().length()-3);
				String arrivalTime=trainSchedule.getArrivalTime().substring(trainSchedule.getArrivalTime().length()-8, trainSchedule.getArrivalTime().length()-3);
				
				holder.departureTime.setText(departureTime);
				holder.arrivalTime.setText(arrivalTime);

				// Transfers are the number of legs minus one: 3 trains show "2", 1 train shows
				// "0".
				holder.numberOfSwitches.setText(Integer.toString(trainSchedule.getTrains().size()-1));

				// Reset on every bind so a recycled row does not keep the previous train's badge;
				// the block below shows it again only for a qualifying delay.
				holder.textView_Latee.setVisibility(View.INVISIBLE);
				holder.llOfLate.setVisibility(View.GONE);
				
				// Tapping the delay badge opens the alarm dialog and logs a press event named for
				// the current language.
				holder.textView_Latee.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						((TrainApp)activity.getApplicationContext()).showAlarmSetDialog(activity);
						switch (TrainApp.getLanguage())
						{
							case ENGLISH:
								((TrainApp)activity.getApplicationContext()).sendEvent("EngRoutePlannerRouteDetails", "Press", "EngPlatformTimeButton");
							break;
							case HEBREW:
								((TrainApp)activity.getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press", "HebPlatformTimeButton");
							break;
							case ARABIC:
								((TrainApp)activity.getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetails", "Press", "ArbPlatformTimeButton");
							break;
						}
					}
				});
					
				
				int mins = 0;
				String stringLate = "";
				try {
					// Only the first leg's TPS data is read; a DifType of null or the literal text
					// "null" skips the badge.
					if(trainSchedule.getTrains().get(0).getTpsModel().getDifType() != null && !(trainSchedule.getTrains().get(0).getTpsModel().getDifType().equals("null") ))
					{
					if(trainSchedule.getTrains().get(0).getTpsModel().getDifType().equals("DELAY"))
					{
						
					// A DifMin of "7" shows the badge with "7", while "3" leaves it hidden; text
					// that is not a number throws and is caught below.
					mins = Integer.parseInt(trainSchedule.getTrains().get(0).getTpsModel().getDifMin());
											
					// only delays of five minutes or more are shown
					if(mins>=5)
					{
						stringLate = "(+"+mins;
						stringLate = stringLate+")";
						
						holder.textView_Latee.setText(""+mins);
						holder.textView_Latee.setVisibility(View.VISIBLE);
						holder.llOfLate.setVisibility(View.VISIBLE);
					
					}
					
				  }}
				}
				catch(Exception ex)
				{
					// Any exception in the delay block, such as a missing first leg or TPS model,
					// is logged and the row keeps the hidden badge.
					ex.printStackTrace();
				}
					
				String omesData = "";
				
				// occupancy value of the origin station
				for(TsdStation station : trainSchedule.getTrains().get(0).getFinalTsdArray().getStationArr())
				{
					// Compares each station number with the first leg's origin id; the last match
					// wins, and no match leaves omesData empty.
					if(station.getNum().equals(trainSchedule.getTrains().get(0).getOriginStation().getStationId()) )
					{
						omesData = station.getOmes();
					}
				}
				// Stays 0.0 when occupancy is missing, negative or not a number; in each of those
				// cases the icon is set invisible.
				double omes = 0.0;
				
				try
				{
					if(!omesData.equals(""))
					{
						// A negative value such as "-1" hides the icon and leaves omes at 0.0.
						if(omesData != null && Float.parseFloat(""+omesData) >= 0)
					{
							holder.imageViewOmes.setVisibility(View.VISIBLE);
							omes = Double.parseDouble(omesData);			
						}
					else
					{
						holder.imageViewOmes.setVisibility(View.INVISIBLE);
				  		
					}
					}else
					{
						holder.imageViewOmes.setVisibility(View.INVISIBLE);
				  		
					}
					
				}
				catch(NumberFormatException ex)
				{
			  		ex.printStackTrace();
			  		
			  		
			  		holder.imageViewOmes.setVisibility(View.INVISIBLE);		  		
			  		
				}
				// Buckets are inclusive upper bounds: 0.5 is green, 0.9 orange, 1.2 red and 1.4
				// dark red; English uses the _en drawables.
				if(omes <= 0.6)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_green_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_green);
						break;
					}
				}
				else if(omes <= 0.85)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_yellow_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_yellow);
						break;
					}
				}
				else if(omes <= 1.0)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_orang_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_orang);
						break;
					}
				}
				else if(omes <= 1.31)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_red_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_red);
						break;
					}
				}
				else
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_dark_red_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_dark_red);
						break;
					}
				}
				// Created on every bind so the captured position belongs to the train now shown in
				// this recycled row; the position counts header and empty entries before it.
				holder.reminderIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (addReminderListener != null) {
							addReminderListener.onAddReminderClick(position);
						}
						switch (TrainApp.getLanguage())
						{
							case ENGLISH:
								((TrainApp)activity.getApplicationContext()).sendEvent("EngRoutePlannerTrainSchedule", "Press", "EngPCalendarButton");
							break;
							case HEBREW:
								((TrainApp)activity.getApplicationContext()).sendEvent("HebRoutePlannerTrainSchedule", "Press", "HebCalendarButton");
							break;
							case ARABIC:
								((TrainApp)activity.getApplicationContext()).sendEvent("ArbRoutePlannerTrainSchedule", "Press", "ArbCalendarButton");
							break;
						}
					}
				});
				
				
				String exitCD = "";
				String arrivalCD = "";
				String switchesCD = "";
				String lateDescription = "";
				String omesDescription = "";
						
						// The accessibility text is built from localized labels plus this row's
						// values.
						exitCD = activity.getResources().getString(R.string.exit);  						
				  		arrivalCD = activity.getResources().getString(R.string.arrival);
				  		switchesCD = activity.getResources().getString(R.string.switches);
				  		
				  		lateDescription = activity.getResources().getString(R.string.late);
				  		omesDescription = activity.getResources().getString(R.string.omes);
				  		String perc = activity.getResources().getString(R.string.percent);
				  		
				  		// Badge visibility decides whether the delay is spoken: with mins 7 the
				  		// text becomes the late label, ", 7" and the minutes word; otherwise it is
				  		// empty.
				  		if(holder.textView_Latee.getVisibility() == View.VISIBLE)
				  		{
				  			lateDescription = lateDescription +", "+ mins + activity.getString(R.string.minutes) ;
				  		}
				  		else
				  		{
				  			lateDescription = "";
				  		}
				  		
				  		// These thresholds are strict: 0.9 gives omes_less_good, and 1.31 or more
				  		// gives no occupancy text.
				  		if(omes < 0.6)
						{
							omesDescription = activity.getString(R.string.omes_fix);
						}
						
						else if(omes < 0.85)
						{
							omesDescription = activity.getString(R.string.omes_good);
						}
						else if(omes < 1)
						{
							omesDescription = activity.getString(R.string.omes_less_good);
						}
						else if(omes < 1.31)
						{
							omesDescription = activity.getString(R.string.omes_bad);
						}
						else
						{
							omesDescription = "";
						}
				// Colons become commas, so "10:25" is read as "10,25"; the transfer count uses the
				// same legs-minus-one rule as the visible text.
				convertView.setContentDescription(exitCD + ",   "+ departureTime.replace(":", ",")  + ",   " +  arrivalCD + ",    " + arrivalTime.replace(":", ",")  + ",   " +  switchesCD + ",    " + Integer.toString(trainSchedule.getTrains().size()-1)+", " + omesDescription + ",   " + lateDescription );
		 }
		return convertView;
	}	
	
	/**
	 * Holds the subviews of one inflated train row; created once per inflation and stored as the
	 * row's tag.
	 */
	public static class ViewHolder {
		TextView departureTime;
		TextView arrivalTime;
		TextView numberOfSwitches;
		TextView textView_Latee;
		LinearLayout llOfLate;
		ImageView reminderIcon;
		LinearLayout myItem;
		ImageView imageViewOmes,imageView_arrow;
		
	}	
	/**
	 * Ordinals serve as the view-type ids 0 to 2, so reordering the constants changes those ids.
	 */
	private enum ItemTypes {
        HEADER, ITEM, EMPTY_TEXT
    }
 
    /**
     * Fake item is used to hide on select. (HEADER, EMPTY_TEXT).
     * @param position the position of the selected item.
     * @return true if the item should not fire onSelect method.
     * @see android.widget.AdapterView.OnItemSelectedListener ,
     *  android.widget.AdapterView.OnItemClickListener
     */
    public boolean isFakeItem(int position) {
        // An index outside the list throws; a null entry returns false.
        TrainSchedule trainSchedule = categoriesList.get(position);
        return trainSchedule != null && (trainSchedule.isHeader
                || trainSchedule.isEmpty);
    }
    
    public void setAddReminderListener(AddReminderListener onAddReminder) {
   	 this.addReminderListener = onAddReminder;
    }
    public interface AddReminderListener {
   	 public void onAddReminderClick(int position);
    }

	@Override
	public int getCount()
	{
		// Counts every entry, headers and empty markers included.
		return categoriesList.size();
	} 
}
