package com.miritix.camera.android.recommend;

import com.miritix.camera.android.base.BaseActivity;

/**
 * The screen of recommended resources. Only its type is used: ResourceActionDialog opens the
 * home screen with function id 102 from it and closes it after either button.
 */
public class RecommendActivity extends BaseActivity {
}
