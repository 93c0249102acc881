/*
 * Shows a combined news list built from three RSS feeds. onCreate shows a loading dialog and
 * starts an asynchronous parse of all three feed URLs. The parser callback hides the dialog and
 * either binds the items to the list or shows the error as a toast. Each row shows the article
 * title and a source icon chosen by matching the item's source against the feed URL constants.
 * Tapping a row routes the link either to the in-app web screen or to an outside viewer, and
 * reports analytics first.
 */
package com.cylevik.israeltrain.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.amilib.utils.DialogHelper;
import com.fennolio.fundapter.BindDictionary;
import com.fennolio.fundapter.FunDapter;
import com.fennolio.fundapter.extractors.StringExtractor;
import com.fennolio.fundapter.interfaces.StaticImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.rss.RSSItem;
import com.cylevik.israeltrain.rss.SimpleRss2Parser;
import com.cylevik.israeltrain.rss.SimpleRss2ParserCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends TrainBaseActivity {
	
	/**
	 * Besides being fetched, these constants are matched against RSSItem.source in buildDictionary
	 * to pick each row's icon and label.
	 */
	public static final String YNET_URL = "http://www.ynet.co.il/Integration/StoryRss2.xml";
	public static final String GLOBES_URL = "http://www.globes.co.il/webservice/rss/rssfeeder.asmx/FeederNode?iID=585";
	public static final String MAKO_URL = "http://rcs.mako.co.il/rss/MainSliderRss.xml";
	private ListView newsList;
    private ProgressDialog loader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.NewsActivity_screen));
        initiateViews();
        loader = DialogHelper.showLoadingDialog(this, false, false, getString(R.string.loading));
        // The array stays null only if a URL fails to parse, and then no parsing is started.
        URL[] urlList = null;
        try
        {
            urlList = new URL[]{new URL(YNET_URL),new URL(GLOBES_URL), new URL(MAKO_URL)};
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        if (urlList != null) {
        	SimpleRss2Parser rssParser = new SimpleRss2Parser(urlList, new SimpleRss2ParserCallback() {
        		
        		@Override
        		public void onFeedParsed(final List<RSSItem> rssItems) {
        			// The loader is hidden on both the success path and the error path, so it
        			// never stays up after a callback.
        			DialogHelper.hideLoadingDialog(loader);
        			showRssItems((ArrayList<RSSItem>) rssItems);
        			
        		}
        		
        		@Override
        		public void onError(final Exception e) {
        			DialogHelper.hideLoadingDialog(loader);
        			Toast.makeText(NewsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        			
        		}
        	});
        	rssParser.parseAsync();
		}
    	
        trackScreenHit();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_News_Screen", null);
    }

    private void showRssItems( ArrayList<RSSItem> items) {
        BindDictionary<RSSItem> dict = buildDictionary();

        FunDapter<RSSItem> adapter = new FunDapter<RSSItem>(NewsActivity.this, items, R.layout.news_item, dict);

        newsList.setAdapter(adapter);

        // This is a final copy so the click listener can look up the tapped item by position.
        final ArrayList<RSSItem> list = items;

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				reportArticleClick();
				String link = list.get(position).getLink().toString();
				// Links without "ynet" in them go to FacebookActivity through the "article" extra,
				// which makes it load that exact link. Links with it open through ACTION_VIEW in
				// an outside app.
				if (!link.contains("ynet")) {
					Intent intent = new Intent(NewsActivity.this,FacebookActivity.class);
					intent.putExtra("article", link);
					startActivity(intent);

				}else{
					
					Intent i = new Intent( Intent.ACTION_VIEW);
					i.setData(Uri.parse( list.get(position).getLink().toString()));
					startActivity(i);
				}


			}
		});
    }
    
/**
 * The AppsFlyer event and the analytics event are sent only in English sessions, while
 * logFacebookEvent runs for every language.
 */
private void reportArticleClick(){
	
	switch(TrainApp.getLanguage()){

	case ENGLISH:	
		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Article", null);
		mApp.sendEvent("EngNews", "Press", "EngArticle");
		break;
	}
	logFacebookEvent("Article");
}

    private BindDictionary<RSSItem> buildDictionary() {
        BindDictionary<RSSItem> dictionary = new BindDictionary<RSSItem>();

        dictionary.addStringField(R.id.articleTitle, new StringExtractor<RSSItem>() {
            @Override
            public String getStringValue(RSSItem item, int position) {
                return item.getTitle();
            }
        });
        

		// This runs each time a row is bound. It sets a click listener on the row's parent view
		// that repeats the same routing as the list item click.
		dictionary.addStaticImageField(R.id.newsSource,
				new StaticImageLoader<RSSItem>() {
					
					@Override
					public void loadImage(final RSSItem item, ImageView imageView,
							int position) {
						ViewGroup parent = (ViewGroup) imageView.getParent();
						parent.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								reportArticleClick();
								String link = item.getLink().toString();
								if (!link.contains("ynet")) {
									Intent intent = new Intent(NewsActivity.this,
											FacebookActivity.class);
									intent.putExtra("article", link);
									startActivity(intent);
									
								}else{
									
									Intent i = new Intent(
											Intent.ACTION_VIEW);
									i.setData(Uri.parse(item.getLink().toString()));
									startActivity(i);
								}
								
							}
						});
						
						MakeNotImportant(imageView);
			
						String source = item.source;
						// The switch compares by String equals against the URL constants. A source
						// matching none of them leaves the icon and description untouched.
						switch (source) {
						case YNET_URL:
							source = "ynet";
							imageView.setImageResource(R.drawable.ynet_icon);
							imageView.setFocusable(true);
							((ViewGroup) imageView.getParent())
									.setContentDescription(getString(R.string.getting_out_to_not_accessible_web_page)
											+ source
											+ ", "
											+ ((TextView) ((ViewGroup) imageView
														.getParent()).getChildAt(0))
														.getText().toString());
							break;
			
						case GLOBES_URL:
							source = "globes";
							imageView.setImageResource(R.drawable.globes_icon);
							imageView.setFocusable(true);
							((ViewGroup) imageView.getParent())
									.setContentDescription(getString(R.string.getting_out_to_not_accessible_web_page)
											+ source
											+ ", "
											+ ((TextView) ((ViewGroup) imageView
														.getParent()).getChildAt(0))
														.getText().toString());
			
							break;
						case MAKO_URL:
							source = "mako";
							imageView.setImageResource(R.drawable.mako_icon);
							imageView.setFocusable(true);
							((ViewGroup) imageView.getParent())
									.setContentDescription(getString(R.string.getting_out_to_not_accessible_web_page)
											+ source
											+ ", "
											+ ((TextView) ((ViewGroup) imageView
														.getParent()).getChildAt(0))
														.getText().toString());
							break;
						}
			
					}
		});
        return dictionary;
    }

    @Override
    protected void initiateViews()
    {
        newsList = (ListView) findViewById(R.id.newsList);
    }

	@Override
	protected int getPageTitle() {
		return R.string.aroundTheWorld;
	}
	
	/**
	 * Only English sessions report this screen view.
	 */
	private void trackScreenHit(){
		switch (TrainApp.getLanguage()){
		case ENGLISH:
			mApp.sendScreen("eng news screen");
			break;
		}
	}

	@Override
	protected int getLayoutToInflate() {
		return R.layout.activity_news;
	}


}
