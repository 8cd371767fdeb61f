package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.cookingApps.common_core.CommonGCMIntentService;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom the expandableListView.
 * 
 * @ingroup ext
 *
 */
public class ExpandListAdapter extends SimpleExpandableListAdapter {
	/**
	 * The identifiers of the different logo mark's picture.
	 */
	public static final int[] markPictureId = {
		R.id.HistoricalListMarkImageView01,R.id.HistoricalListMarkImageView02,R.id.HistoricalListMarkImageView03,
		R.id.HistoricalListMarkImageView04,R.id.HistoricalListMarkImageView05
	};
    /**
     * The LayoutInflater which is used to display custom information into the view.
     */
    private LayoutInflater inflater = null;
    /**
     * The constructor of the SimpleExpandableListAdapter needs an id for the display of the
     * child File. This identifier is effectively stored into this object.
     */
    private int childLayoutIdentifier = 0;
    /**
     * A bitmap which is used to represent the different marks a user gives to a recipe. Actually, at the beginning
     * we stores the full bitmap. So, we need to store it, so display it (or one of its part) for each cell.
     */
    protected Bitmap markBitmap = null;
    
    /**
     * A bitmap for a default mark.
     */
    protected Bitmap markBitmapBis = null;
    
    /**
     * How to retrieve the different cells of each child (i.e. the different recipes inside an Historical's list).
     * For each item, we can find a String key which identifies the item, and some information (title, dish type, mark)
     * of the recipe.
     */
    protected List<List<Map<String, ?>>> listItem = null;
    /**
     * The calling context in order to retrieve background for cell and so on.
     */
    protected Context ctx = null;
    /**
     * The resource identifiers singleton, retrieved by RessourceIdentifiers.getMyResourceIdentifiers().
     * @sa RessourceIdentifiers
     */
    protected RessourceIdentifiers rId = null;
    /**
     * Identifier of the different cell represented by a view group.
     * @sa newGroupView();
     */
    protected int expandableHeaderIdentifier = 0;
    /**
     * Indicates if the widget is scrolling or not. this boolean can be used to know if the widget is scrolling or not (
     * and in this way prevent to not to overbusy network (server))
     */
    protected boolean notScrolling = true;
    /**
     * An object to know if the device is connected or not
     */
    protected Reachability reachability;
    
    /**
     * Create a new ExpandListAdapter under the same parameters of the SimpleExpandableListAdapter.
     * It loads the mark bitmap.
     * 
     * @param context            	The current context. Used to inflate the layout file, and figure out the correct
     *                           	pack and class name to use for resources.
     * @param groupData        		A list of Maps at each group containing the  data for that group. 
     *                       		Each entry in the Map associates a String key with an object. The Strings 
     *                       		will be bound to the group View contained within groupLayout
     * @param expandedGroupLayout 	Layout file ID of the group view when expanded.
     * 								This resource should include an ExpandableListView
     * @param collapsedGroupLayout 	Layout file ID of the group view when not expanded.
     * 								This resource should include an ExpandableListView
     * @param groupFrom      	 	Contains as keys the names of each bit of data within groupData to bind from
     * @param groupTo            	An array of views are bound to at the same index. 
     * 								Should have same length as groupFrom.
     * @param childData         	A list (this represent the group, just in case...)
     * 								of list (child) of Objects, each containing the data for each child.This will 
     * 								be used by getChildView(int, int, boolean, View, ViewGroup) to return child Views
     * @param childLayout        	Layout file ID of the child view.
     * @param lastChildLayout    	Layout file ID of the last child view of a group.
     * @param childrenFrom    	 	Contains as keys the names of each bit of data within childrenData to bind from
     * @param childrenTo         	An array of views are bound to at the same index. 
     * 								Should have same length as childFrom.
     */
	public ExpandListAdapter(Context context, List<? extends Map<String, ?>> groupData,
            int expandedGroupLayout, int collapsedGroupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, int lastChildLayout, String[] childrenFrom, int[] childrenTo) 
	{
		super(context, groupData, expandedGroupLayout,collapsedGroupLayout,groupFrom, groupTo, 
				childData, childLayout,lastChildLayout,childrenFrom, childrenTo);
		
    	ctx = context;
    	// newGroupView inflates this layout for every group whatever its expanded state, so the
    	// collapsed layout given here is used only by the superclass.
    	expandableHeaderIdentifier = expandedGroupLayout;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getChildView inflates every new child cell from this layout, so the child layout must
        // contain the views looked up there.
        childLayoutIdentifier = childLayout;
        
        rId = RessourceIdentifiers.getMyResourceIdentifiers();
        // markBitmap stays null when the resource identifiers singleton is not available yet;
        // every mark image then gets a null bitmap and shows nothing.
        markBitmap = rId != null ? BitmapFactory.decodeResource(context.getResources(),rId.getPictNotePlusIdentifierDrawableIdentifier()) : null;
        
        // The double cast makes no copy: listItem is the same child list handed to the superclass,
        // so getChildView reads the same maps the superclass counts by group and child index.
        listItem = ((List<List<Map<String, ?>>>)(List<?>)childData);
        
        reachability = new Reachability(context);
        notScrolling = true;
	}
	
    /**
     * Create a new ExpandListAdapter under the same parameters of the SimpleExpandableListAdapter.
     * It loads the mark bitmap.
     * @param context            	The current context. Used to inflate the layout file, and figure out the correct
     *                           	pack and class name to use for resources.
     * @param groupData        		A list of Maps at each group containing the  data for that group. 
     *                       		Each entry in the Map associates a String key with an object. The Strings 
     *                       		will be bound to the group View contained within groupLayout
     * @param expandedGroupLayout 	Layout file ID of the group view when expanded.
     * 								This resource should include an ExpandableListView
     * @param collapsedGroupLayout 	Layout file ID of the group view when not expanded.
     * 								This resource should include an ExpandableListView
     * @param groupFrom      	 	Contains as keys the names of each bit of data within groupData to bind from
     * @param groupTo            	An array of views are bound to at the same index. 
     * 								Should have same length as groupFrom.
     * @param childData         	A list (this represent the group, just in case...)
     * 								of list (child) of Objects, each containing the data for each child.This will 
     * 								be used by getChildView(int, int, boolean, View, ViewGroup) to return child Views
     * @param childLayout        	Layout file ID of the child view.
     * @param childrenFrom    	 	Contains as keys the names of each bit of data within childrenData to bind from
     * @param childrenTo         	An array of views are bound to at the same index. 
     * 								Should have same length as childFrom.
     */
	public ExpandListAdapter(Context context, List<? extends Map<String, ?>> groupData,
            int expandedGroupLayout, int collapsedGroupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childrenFrom, int[] childrenTo) 
	{
		super(context, groupData, expandedGroupLayout,collapsedGroupLayout,groupFrom, groupTo, 
				childData, childLayout,childrenFrom, childrenTo);
		
    	ctx = context;
    	expandableHeaderIdentifier = expandedGroupLayout;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childLayoutIdentifier = childLayout;
        
        rId = RessourceIdentifiers.getMyResourceIdentifiers();
        // Same setup as the first constructor: the mark bitmap depends on the resource identifiers
        // singleton existing at this point.
        markBitmap = rId != null ? BitmapFactory.decodeResource(context.getResources(),rId.getPictNotePlusIdentifierDrawableIdentifier()) : null;
        
        listItem = ((List<List<Map<String, ?>>>)(List<?>)childData);
        
        reachability = new Reachability(context);
        notScrolling = true;
	}
	
	/**
	 * Create a new ExpandListAdapter under the same parameters of the SimpleExpandableListAdapter.
	 * It loads the mark bitmap.
	 * @param context            	The current context. Used to inflate the layout file, and figure out the correct
	 *                           	pack and class name to use for resources.
	 * @param groupData        		A list of Maps at each group containing the  data for that group. 
	 *                       		Each entry in the Map associates a String key with an object. The Strings 
	 *                       		will be bound to the group View contained within groupLayout
	 * @param groupLayout 			Layout file ID of the group view.
	 * 								This resource should include an TextView with id : expand_list_header_titleview
	 * @param groupFrom      	 	Contains as keys the names of each bit of data within groupData to bind from
	 * @param groupTo            	An array of views are bound to at the same index. 
	 * 								Should have same length as groupFrom.
	 * @param childData         	A list (this represent the group, just in case...)
	 * 								of list (child) of Objects, each containing the data for each child.This will 
	 * 								be used by getChildView(int, int, boolean, View, ViewGroup) to return child Views
	 * @param childLayout        	Layout file ID of the child view.
	 * @param childrenFrom    	 	Contains as keys the names of each bit of data within childrenData to bind from
	 * @param childrenTo         	An array of views are bound to at the same index. 
	 * 								Should have same length as childFrom.
	 */
	public ExpandListAdapter (Context context, List<? extends Map<String, ?>> groupData,
            int groupLayout, String[] groupFrom, int[] groupTo, 
            List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childrenFrom, int[] childrenTo)
	{
		super(context, groupData,groupLayout,groupFrom,groupTo,childData,childLayout,childrenFrom,childrenTo);
		
    	ctx = context;
    	
    	// The single group layout is used both for the superclass and for newGroupView, and it
    	// must hold expand_list_header_titleview for the header styling to apply.
    	expandableHeaderIdentifier = groupLayout;
    	
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childLayoutIdentifier = childLayout;
        
        rId = RessourceIdentifiers.getMyResourceIdentifiers();
        markBitmap = rId != null ? BitmapFactory.decodeResource(context.getResources(),rId.getPictNotePlusIdentifierDrawableIdentifier()) : null;
        
        listItem = ((List<List<Map<String, ?>>>)(List<?>)childData);

        reachability = new Reachability(context);
        notScrolling = true;
	}
	
	/**
	 * Binds one recipe cell: default thumbnail, HTML title, dish type, then the first N of the
	 * five mark images, where N is the "mark" value. For example, mark "3" fills images 01 to 03
	 * and clears 04 and 05.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
		// The singleton is fetched again on each call, so it is picked up here even if it did not
		// exist when the constructor ran.
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		
		ArrayList<ImageView> imgs = new ArrayList<ImageView>();

        RecipeExpandableListViewHolder rELV;

        // A new cell gets a new holder; the holder caches only the thumbnail view, and the other
        // views are looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(childLayoutIdentifier, parent, false);

            //Save the information contained inside each cell.
            rELV = new RecipeExpandableListViewHolder();
            rELV.groupPosition = groupPosition;
            rELV.pos = childPosition;
            
            rELV.img = (ImageView) convertView.findViewById(R.id.HistoricalListCellImageView01);
            convertView.setTag(rELV); // We store the different parameters just after to work on.
        } else {
        	// A recycled cell keeps its holder, but the stored positions are overwritten so they
        	// describe the row now shown.
        	rELV=(RecipeExpandableListViewHolder) convertView.getTag();
            rELV.groupPosition = groupPosition;
            rELV.pos = childPosition;
        }
        ImageView img = null;
        TextView text = null;
        TextView text1 = null;
        try {
            ImageView imgMark = null;
            FrameLayout fLayout = null;
            text = (TextView) convertView.findViewById(R.id.HistoricalRecipeTextView);
            imgMark = (ImageView) convertView.findViewById(R.id.HistoricalListCellImageView01);
            text1 = (TextView) convertView.findViewById(R.id.HistoricalRecipeDishTextView);
            img = rELV.img;
            fLayout = (FrameLayout) convertView.findViewById(R.id.HistoricalRecipeListCellImageViewContainer);
            
            if (img != null && rId != null)
            	img.setImageBitmap(ImageCropper.getPictureId(rId != null? rId.getDefaultThumbnailPhotoDrawableId():0,110,110));
            
            // imgs keeps the order of markPictureId, so index i is mark rank i + 1; an entry is
            // null when the layout lacks that id.
            for (int i = 0; i < markPictureId.length; i++) {
            	imgs.add( (ImageView) convertView.findViewById(markPictureId[i]));
            }

            if (fLayout != null) {
            	int myImageIdentifier = rId != null? rId.getThumbnailBackgroundIdentifier():0;

           	 	// A zero identifier clears the container background instead of keeping the one
           	 	// left by a recycled cell.
           	 	fLayout.setBackgroundDrawable(myImageIdentifier != 0? ctx.getResources().getDrawable(myImageIdentifier):null);
            }

        } catch (ClassCastException  e) {
            throw e;
        }

        // Both indices come from the list view and must be in range of listItem, or get throws
        // IndexOutOfBoundsException.
        Map<String, ?> item = listItem.get(groupPosition).get(childPosition);
        
        item.get(CommonGCMIntentService.RECIPE_ID_KEY).toString();
        // Each child map must hold non-null "title", "dishType" and "mark" values, since
        // toString() is called on each of them. The title is parsed as HTML, so markup in it
        // renders as formatted text.
        text.setText(Html.fromHtml( item.get("title").toString(), null, null));
        String dishText = item.get("dishType").toString();
        if (dishText != null) {
	        text1.setText(dishText);
	        text1.setVisibility(View.VISIBLE);
        }
        
        // Any download still referenced by the holder is cancelled, so a recycled cell cannot
        // later receive the picture of the row it showed before.
        if ( rELV.downloadingThread != null){
        	rELV.downloadingThread.cancel(true);
        }
        
    	if(img != null && rId != null){
    		img.setImageBitmap(ImageCropper.getPictureId(rId != null? rId.getDefaultThumbnailPhotoDrawableId():0,110,110));
    	}
        
        Integer recipeMark;
        
        String markString = item.get("mark").toString();
        if ( markString != null) {
            // Integer.valueOf throws NumberFormatException unless the mark text is a decimal
            // integer.
            recipeMark = Integer.valueOf(markString);
        } else {
        	recipeMark = 0;
        }

        // On gere la notation par image.
        int pTop=0;
        int pBottom =0;
        int pRight = 0;
        int pLeft =0;
        for (int i = 0; i < markPictureId.length; i++) {
            ImageView ima = imgs.get(i);
            if (ima != null) {
            	pTop = ima.getPaddingTop();
            	pBottom = ima.getPaddingBottom();
            	pRight = ima.getPaddingRight();
            	pLeft = ima.getPaddingLeft();
            	// A mark of 0 or below clears all five images; a mark above 5 fills all five.
            	if (((i+1) <= recipeMark)) {
            		ima.setImageBitmap(markBitmap);
            	} else {
            		ima.setImageBitmap(null);
            	}
            	ima.setPadding(pLeft, pTop, pRight, pBottom);
            }
        }

        imgs.clear();

        return convertView;
    }
	
	/**
	 * Return the view for the group.
	 * @param isExpanded 		if the group is expanded.
	 * @param parent 			The parent that this view will eventually be attached to
     * @return the newly created view corresponding to the setting of xml file.
	 */
	@Override
    public View newGroupView(boolean isExpanded, ViewGroup parent) {
        // Inflate a new view
		View v = inflater.inflate(expandableHeaderIdentifier, null,false);
		
		// The header is styled only when both the title view and the resource identifiers exist;
		// otherwise it keeps the layout defaults.
		TextView t = (TextView) v.findViewById(R.id.expand_list_header_titleview);
		if (t != null && rId != null) {
			
			t.setBackgroundDrawable(ctx.getResources().getDrawable(rId.getRecipeListHeaderBackgroundIdentifier()));
			t.setTextColor(rId.getRecipeListHeaderTextViewColor());
			int shadowColor = 0;
			shadowColor = rId != null? rId.getRecipeListHeaderTextViewShadowColor():0;
			// A shadow color of 0 means no shadow layer is applied.
			if (shadowColor != 0)
				t.setShadowLayer(1.0f,1.0f,1.0f,shadowColor);
		}
		
        return v;
    }
	
	/**
	 * Stored as the child view's tag; the positions are rewritten on every bind, and
	 * downloadingThread is cancelled before a cell is rebound.
	 */
	static public class RecipeExpandableListViewHolder {
		public int groupPosition;
	    public int pos;
		public ImageView img;
	    public AsyncTask<?, ?, ?> downloadingThread;
	}

}
