/*
 * Base activity that listens to ResourceStore for sticker, filter and AR-sticker packages being
 * installed, deleted or updated, and forwards each event to empty hook methods that subclasses
 * override. The listener is added in onCreate and removed in onDestroy, alongside FeatureToggle
 * registration, so only a live activity gets events. Every callback is posted with runOnUiThread,
 * so overrides run on the main thread whichever thread the store calls from. The package name
 * prefix decides which hook fires.
 */
package com.miritix.camera.android.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.callback.SubscribeCallback;
import com.miritix.camera.android.store.ResourceStore;

public class ResourceInistallBaseActivity extends BaseActivity implements SubscribeCallback {
    /**
     * Kept in a field so the same instance goes to both addListener and removeListener; a fresh
     * instance would never be removed.
     */
    private ResourceStore.ResourceStoreListener resourceListener = new
            ResourceStore.ResourceStoreListener() {
                @Override
                public void onResourceInstalled(final String packageName) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Null or empty names are dropped, and names matching none of the
                            // three prefixes are ignored.
                            if (!TextUtils.isEmpty( packageName )) {
                                if (packageName.startsWith( "com.miritix.camera.android.sticker" )) {
                                    onStickerInstalled( packageName );
                                    // Stickers call their own hook before the general refresh,
                                    // while filters and AR stickers refresh first, so overrides
                                    // should not rely on one order.
                                    onUpdateResource( StickerType.NORMAL_STICKER.getCode() );
                                } else if (packageName.startsWith( "com.filter.plugins" )) {
                                    onUpdateResource( StickerType.FILTER.getCode() );
                                    onFilterInstalled( packageName );
                                } else if (packageName.startsWith( "com.miritix.camera.android.arsticker" )) {
                                    onUpdateResource( StickerType.AR_STICKER.getCode() );
                                    onArStickerInstalled( packageName );
                                }
                            }
                        }
                    } );

                }

                @Override
                public void onResourceDeleted(final String packageName) {
                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty( packageName ) && !TextUtils.isEmpty( packageName )) {
                                if (packageName.startsWith( "com.miritix.camera.android.sticker" )) {
                                    // Deletions call only the specific hook and, unlike installs,
                                    // never call onUpdateResource.
                                    onStickerDelete( packageName );
                                } else if (packageName.startsWith( "com.filter.plugins" )) {
                                    onFilterDelete( packageName );
                                } else if (packageName.startsWith( "com.miritix.camera.android.arsticker" )) {
                                    onArStickerDelete( packageName );
                                }

                            }
                        }
                    } );
                }

                @Override
                public void onResourceUpdated(final int resourceType) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // -1 is treated as "no type" and skipped; any other value is passed on
                            // unchecked.
                            if (resourceType != -1) {
                                onUpdateResource( resourceType );
                            }
                        }
                    } );

                }
            };

    /**
     * Does nothing here; subclasses override it to reload content for a StickerType code.
     */
    public void onUpdateResource(int type) {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Paired with unregister in onDestroy, so each activity instance registers exactly once
        // per lifecycle.
        FeatureToggle.register( this );

        ResourceStore.addListener( this , resourceListener );
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeatureToggle.unregister( this );
        ResourceStore.removeListener( this , resourceListener );
    }


    @Override
    public void subSuccess() {

    }

    /**
     * Each hook below is an empty default, so a subclass overrides only the events it cares about.
     */
    public void onFilterInstalled(String packageName){

    }
    public void onFilterDelete(String packageName){

    }

    public void onStickerInstalled(String packageName){

    }
    public void onStickerDelete(String packageName){

    }

    public void onArStickerInstalled(String packageName){

    }
    public void onArStickerDelete(String packageName){

    }


}
