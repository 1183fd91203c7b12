/*
 * Lists the products of the one store category named by CATEGORY_TO_DISPLAY as tappable rows with
 * a localized title and price. Rows mark bought or subscribed items and show a struck-through
 * price when a discount product applies. onCreateView fetches the category before building the
 * rows, since createChildView does nothing while mCategory is null. In onResume the fragment
 * registers as the GateKeepClass helper callback, so purchase, fetch and failure events rebuild
 * every row through refreshAdapter. A tap checks the network and then asks GateKeepClass to buy
 * the product held in the row's tag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.ProductTitleLocalizer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DZStoreContentFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {
    private StoreCategory mCategory;
    private LinearLayout mProductListLayout;
    private RelativeLayout mProFeatureStub;

    /**
     * Compared case-insensitively with each category name in fetchProducts, and the first match
     * wins.
     */
    public static final String CATEGORY_TO_DISPLAY = "GlitchStar Pro";
    private static final String TAG = DZStoreContentFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Maps a listed product id to the id of a second product whose price is shown struck through.
     * The entry is put on every onCreateView, and a repeated put only replaces the same key.
     */
    private HashMap<String,String> mDiscountMap=new HashMap<>();
    private StoreProduct mActiveProduct;
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;
    private boolean mHasOffer;
    /**
     * Product id to dynamic-discount product id, taken from IamManager targets. A match changes
     * the shown price and can change which product a tap buys.
     */
    private HashMap<String, String> mDynamicDiscountMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // For discount
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months",
                "com.obnevex.vizmato.prosubscription_12months_baseprice");
        mDynamicDiscountMap = IamManager.getInstance().getTargets();

        mHasOffer = SubscriptionOffers.hasEntries(getContext(), mDynamicDiscountMap);

        View view=inflater.inflate(R.layout.store_content_fragment,container,false);
        fetchProducts();
        loadUiElements(view);
        return view;
    }

    private void loadUiElements(View view) {
        mProductListLayout=(LinearLayout)view.findViewById(R.id.expanded_view);
        mProFeatureStub = (RelativeLayout) view.findViewById(R.id.pro_feature_stub);
        TextView storeCardDescription=(TextView)view.findViewById(R.id.store_card_description);
        storeCardDescription.setTypeface(AADazzleApplication.getLibraryTypeface());
        createChildView();
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement IOnRestorePurchaseComplete, or this cast throws
        // ClassCastException during attach.
        mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        super.onAttach(context);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refreshAdapter();
    }

    @Override
    public void onConsumed(StoreProduct product) {
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onStoreInfoFetchComplete(boolean status) {
        // Tells the host a restore finished and rebuilds the rows, whatever status says.
        mOnRestoreCompleteCallback.onRestore();
        refreshAdapter();
    }

    @Override
    public void onFailed(StoreProduct product, int requestCode) {
        refreshAdapter();
        // For request code -1005 while a purchase is remembered, the remembered product is
        // cleared. Other codes keep it.
        if(requestCode==-1005 && mActiveProduct!=null) {
            getActivity();
            mActiveProduct.getSubTitle();
            mActiveProduct.getPrice();
            mActiveProduct =null;
        }
    }

    @Override
    public void onResume() {
        // Registers on every resume, so this fragment becomes the helper callback again each time
        // it returns to the foreground.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(DZStoreContentFragment.this);
        super.onResume();
    }

    private void refreshAdapter() {
        createChildView();
    }

    public interface IOnRestorePurchaseComplete {
        void onRestore();

    }

    /**
     * Leaves mCategory null when the list is null or nothing matches. A category whose name check
     * throws is skipped and the search goes on.
     */
    private void fetchProducts() {
        mCategory = null;
        ArrayList<StoreCategory> mCategories = GateKeepClass.getInstance(getActivity()).getCategory();
        if (mCategories!=null) {
            for (StoreCategory category : mCategories) {
                try {
                    if (category.getCategoryName().equalsIgnoreCase(CATEGORY_TO_DISPLAY)) {
                        mCategory = category;
                        return;
                    }
                } catch (Exception ignore) {

                }
            }
        }
    }

    private void createChildView() {
        if(mCategory==null) {
            return;
        }
        // Every call rebuilds all rows, so clearing first keeps repeated refreshes from stacking
        // duplicates.
        mProductListLayout.removeAllViews();

        ArrayList<StoreProduct> childProduct=mCategory.getChildList();
        if(childProduct.size()>0) {
            for(int index=0;index<childProduct.size();index++) {
                try {
                    StoreProduct childData = childProduct.get(index);
                    if(childData != null) {
                        try {
                            // Swaps in GateKeepClass's record for the same id. If the lookup
                            // throws, the category's copy is kept. If it returns null, the next
                            // use throws and the outer catch drops this row.
                            childData = GateKeepClass.getInstance(getActivity()).getProductForID(childData.getProductId());
                        } catch (Exception ignore) {

                        }
                        LayoutInflater inflater=LayoutInflater.from(getContext());
                        View v=inflater.inflate(R.layout.store_category_sub_item,null,false);
                        TextView childTitle=v.findViewById(R.id.product_title);
                        childTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        TextView childPrice=v.findViewById(R.id.product_price);
                        ConstraintLayout rootLayout=v.findViewById(R.id.store_sub_item_root);
                        // The tag is the product a tap will buy, and the dynamic-discount step
                        // below may replace it.
                        rootLayout.setTag(childData);
                        rootLayout.setOnClickListener(this);
                        childTitle.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                        childPrice.setTypeface(AADazzleApplication.getLibraryTypeface());
                        // A product counts as bought if the store says so or SubscriptionOffers
                        // reports a subscription for its id. Bought rows skip both discount steps.
                        boolean isPurchased = childData.isPurchased();

                        if(!isPurchased) {
                            isPurchased = SubscriptionOffers.isSubscribed(getContext(), childData.getProductId());
                        }

                        // Discount for store item
                       String price = childData.getPrice();
                       String referenceprice=null;
                        try {
                            // With a base-price product the two prices trade places. Example:
                            // listed 4.99 and base 9.99 leave price 9.99 and referenceprice 4.99,
                            // so 9.99 is struck through and 4.99 is shown. An empty base price
                            // changes nothing.
                            if(mDiscountMap.containsKey(childData.getProductId()) && !isPurchased) {
                                StoreProduct discountProduct = GateKeepClass.getInstance(getActivity())
                                        .getProductForID(mDiscountMap.get(childData.getProductId()));
                                String referencePrice=discountProduct.getPrice();
                                if(!referencePrice.equals("")) {
                                    referenceprice=price;
                                    price=referencePrice;
                                }
                            }
                        }catch (Exception ignore){

                        }
                        //dynamic price
                        try {
                            // A dynamic discount puts its own price in referenceprice, which
                            // becomes the shown price while price is struck through. The row's tag
                            // moves to the dynamic product only when that price is non-empty.
                            if(mDynamicDiscountMap.containsKey(childData.getProductId()) && !isPurchased) {
                                StoreProduct dynamicDiscountProduct = GateKeepClass.getInstance(getActivity())
                                        .getProductForID(mDynamicDiscountMap.get(childData.getProductId()));
                                referenceprice=dynamicDiscountProduct.getPrice();
                                if(referenceprice!=null && !referenceprice.isEmpty()) {
                                    rootLayout.setTag(dynamicDiscountProduct);
                                }
                            }
                        }catch (Exception ignore){

                        }

                        childTitle.setText(ProductTitleLocalizer.getLocalizedProductTitle(getContext(),childData.getProductName()));
                        // Bought rows are disabled, so their taps never reach onClick.
                        if(isPurchased) {
                            childPrice.setText(getResources().getString(R.string.purchase_text));
                            rootLayout.setEnabled(false);
                        } else {
                            // Checks the product's own price, not the possibly swapped one. A null
                            // price shows the no-network text.
                            if(childData.getPrice() != null) {
                                if (referenceprice != null && !referenceprice.isEmpty()){
                                    TextView priceStrike = v.findViewById(R.id.store_item_price_strike);
                                    priceStrike.setVisibility(View.VISIBLE);
                                    priceStrike.setTypeface(AADazzleApplication.getStoreStandardRegularTypeface());
                                    priceStrike.setText(price);
                                    priceStrike.setPaintFlags(priceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    childPrice.setText(referenceprice);
                                } else {
                                    childPrice.setText(price);
                                }
                                rootLayout.setEnabled(true);
                            } else {
                                childPrice.setText(getResources().getString(R.string.purchase_no_net));
                            }
                        }

                        // Inserted at the product's position in the category list.
                        mProductListLayout.addView(v,index);
                    }
                } catch (Exception e){
                }
            }
            mProductListLayout.invalidate();
            mProFeatureStub.invalidate();
        }
    }

    @Override
    public void onClick(final View v) {
        // Only row roots are handled. Without a connection a titled dialog is shown and no
        // purchase starts.
        if(v.getId()==R.id.store_sub_item_root) {
            try {
                if(!GlitchStarUtils.isNetworkConnected((Context) getActivity())) {
                    String message = getResources().getString(R.string.no_internet_connection);
                    String des = getResources().getString(R.string.no_internet_connection_des);
                    DialogUtils.showTitledMessage(getActivity(), message, des);
                } else {
                    purchaseItem(v);
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Buys whichever product the tag holds, either the listed one or its dynamic-discount product,
     * and skips one already marked bought. The product is kept in mActiveProduct for onFailed, and
     * "Store" is passed along with it.
     */
    private void purchaseItem(View v){
        StoreProduct product = (StoreProduct) v.getTag();

        if(!product.isPurchased()) {
            mActiveProduct = product;
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product,"Store");
        }

    }
}
