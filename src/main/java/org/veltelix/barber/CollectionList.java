/*
 * Shows the current screen's collections as a strip of icons that scrolls sideways in a single
 * row. When the view is created, the fragment queries the content provider for collection ids, and
 * the adapter decodes each row's small image from a stored blob. Scrolling highlights the first
 * visible collection in MyImageMap and asks the hosting SiteMapSplit activity to refresh. A tap
 * selects a collection, and a long press also opens its details. onCreate has to run first because
 * it sets the content resolver that both queries use.
 */
package org.veltelix.barber;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionList extends Fragment {
	
	private static final String TAG = "CollectionList";
    /**
     * getListData reads index 1 of this projection, so collectionId must stay second.
     */
    private static final String[] PROJECTION = new String[] {"_id", "collectionId"};
    private static final String[] IMAGE_PROJECTION = new String[] {"_id","screenId","collectionId","image"};

	/**
	 * Collection ids in display order. Adapter positions index straight into this list, and the
	 * adapter holds this same list instance.
	 */
	List<String> lv_collection;
	/**
	 * Starts at -1, the value findFirstVisibleItemPosition returns when nothing is visible. An
	 * empty strip therefore never reaches lv_collection.get, while the first real position always
	 * differs and gets highlighted.
	 */
	int lv_previousVisibleId = -1;
	
	 ContentResolver cr;
	 Context mContext;


	    private RecyclerView recyclerView;
	    private RecyclerView.Adapter mAdapter;

	    private View collectionView;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mContext = getActivity();
	    	cr = mContext.getContentResolver();

	    }
	    
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			// Must run before the adapter is built, because the adapter keeps a reference to the
			// list this call creates.
			getListData();
	    	
	        mAdapter = new MyAdapter(lv_collection);
	        
	        collectionView =  inflater.inflate(R.layout.collectionlist, null);

	        recyclerView = (RecyclerView) collectionView.findViewById(R.id.my_recycler_view);
	        recyclerView.setHasFixedSize(true);

	        // A span count of 1 with horizontal orientation gives one row of icons that scrolls
	        // left and right.
	        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext,1);
	        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

	        recyclerView.setLayoutManager(mLayoutManager);
	        recyclerView.setItemAnimator(null);

	        recyclerView.setAdapter(mAdapter);
	        
	        /*
	         * Catch the scroll, to update the highlight 
	         */
	        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	        {
	            // This is necessary for GridLayoutManager
	            GridLayoutManager mLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
	            int lv_firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
	            // Scroll events fire many times per gesture. Checking against the last position
	            // means the highlight and screen refresh happen only when a different item becomes
	            // first.
	            if(lv_firstVisibleItem != lv_previousVisibleId) {
	            	lv_previousVisibleId = lv_firstVisibleItem;
	            	MyImageMap.setCollectionHighlightedByCollectionId(lv_collection.get(lv_firstVisibleItem));
					((SiteMapSplit) getActivity()).refreshScreen();
	            }
	        }
	    });
	        
	        return collectionView;
	    }

		/*
		 * Get the list of Collections, for current Screen
		 */
		private void getListData() {
			// Relies on MyImageMap.mScreen already being set for the current screen.
			String[] selectionArgs = {MyImageMap.mScreen.getScreenId()};
			// Collections with iconInd of 0 or less are left out, and ascending iconInd sets their
			// left-to-right order.
			Cursor collection = cr.query(DataContentProvider.SEARCH_COLLECTION_URI,PROJECTION,"screenId = ? AND iconInd > 0",selectionArgs,"iconInd ASC ");
			lv_collection = new ArrayList<String>();
			while (collection.moveToNext()) {
				String lv_collectionId = collection.getString(1);
				lv_collection.add(lv_collectionId);
			}
			collection.close();
		}
		
		
		
		
		/**
		 * Adapter to bind a list of Collections to a RecyclerView.
		 */
	    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
	        
	        /**
	         * Shared with the fragment's lv_collection, so a new list from getListData reaches the
	         * adapter only through a new adapter.
	         */
	        private List<String> values;
	        private static final String TAG= "MyAdapter";
	      
	        
	        private Context mContext;
	        
	        public View layout;

	        /**
	         * Provide a suitable constructor (depends on the kind of dataset)
	         */
	        public MyAdapter(List<String> myDataset) {
	            values = myDataset;
	            mContext = getActivity();
	        }

	        /**
	         * Provide a reference to the views for each data item
	         * Complex data items may need more than one view per item, and
	         * you provide access to all the views for a data item in a view holder
	         */
	        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{       
	        	
	            private ImageView mIcon;
	            private ItemClickListener mItemClickListener;

	            public ViewHolder(View view) {
	                super(view);
	                mIcon = (ImageView) view.findViewById(R.id.imageicon);
	                view.setOnClickListener(this);
	                view.setOnLongClickListener(this);
	            }


	            public void setItemClickListener(ItemClickListener ic) {
	                this.mItemClickListener = ic;
	            }

	            @Override
	            public void onClick(View v) {
	                // The position passed here is unused by the bound listener, which works from
	                // the collection id captured at bind time.
	                this.mItemClickListener.onClick(v, this.getAdapterPosition(), false);
	            }

	            @Override
	            public boolean onLongClick(View v) {
	                this.mItemClickListener.onClick(v, this.getAdapterPosition(), true);
	                // Returning true consumes the long press, so a plain click is not also
	                // delivered.
	                return true;
	            }


	        }

	        // Create new views (invoked by the layout manager)
	        @Override
	        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	            // create a new view
	            final View view = LayoutInflater.from(parent.getContext())
	                    .inflate(R.layout.rowlist, parent, false);

	        	return new ViewHolder(view);
	        }

	        
			// Replace the contents of a view (invoked by the layout manager)
	        @Override
	        public void onBindViewHolder(final ViewHolder holder, final int i) {
	        	// - get element from your dataset at this position
	            // - replace the contents of the view with that element
	            final String lv_collectionId = values.get(i);
	            // Each bind runs a provider query and decodes the image on the calling thread. A
	            // null result leaves the icon empty.
	            holder.mIcon.setImageBitmap(getCollectionImage(lv_collectionId));

	    		holder.setItemClickListener(new ItemClickListener() {
					
					@Override
					public void onClick(View view, int lpos, boolean isLongClick) {
		    			// A long press selects the collection, refreshes the screen, then selects
		    			// it again and asks the activity to show details for the same id.
		    			if(isLongClick) {
		    				MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
							((SiteMapSplit)getActivity()).refreshScreen();
		    				// Long Press, so show details of the Collection
		    				MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
		    				((SiteMapSplit)getActivity()).displayDetails(lv_collectionId);

		    			} else {
		    				MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
		    				((SiteMapSplit)getActivity()).refreshScreen();
		    			}					
					}
				});
	        }
	        

			private Bitmap getCollectionImage(String pv_collectionId) {
		    	// When the system reports low memory, a garbage collection is requested before
		    	// another bitmap is decoded.
		    	if (MyImageMap.getAvailableMemory().lowMemory) {
		    		System.gc();
		    	}
		    	Bitmap myBitmap;
		    	myBitmap = null;

				String[] selectionArgs = {pv_collectionId,MyImageMap.mScreen.getScreenId()};
				Cursor byteImages = cr.query(DataContentProvider.SMALL_IMAGES_URI,IMAGE_PROJECTION,"collectionId = ? AND screenId = ? " ,selectionArgs,null);
				// Only the first matching row is used. With no match, or a null cursor, the method
				// returns null.
				if(byteImages !=null && byteImages.moveToFirst()){
					byte[] byteArray = byteImages.getBlob(byteImages.getColumnIndex("image"));
					try {
						// If decoding runs out of memory, the activity is told to exit to the home
						// screen with code 1, and null is returned.
						myBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					} catch (OutOfMemoryError e) {
						((SiteMapSplit)getActivity()).exitToHomeScreen(1);
					}
				}
				// The cursor is closed whether or not a row was found.
				if (byteImages != null) {
					byteImages.close();
				}
				return myBitmap;
			}

	        // Return the size of your dataSet (invoked by the layout manager)
	        @Override
	        public int getItemCount() {
	            // The item count equals the number of collection ids loaded for the screen.
	            return values.size();
	        }
	        


	    }

}
