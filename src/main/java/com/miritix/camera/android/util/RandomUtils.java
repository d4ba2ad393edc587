/*
 * Returns one of two mipmap resource ids with equal chance, using a new Random on each call.
 */
package com.miritix.camera.android.util;

import com.miritix.camera.android.R;

import java.util.Random;

public class RandomUtils {

    public static int randomMipmapId(){
        Random random = new Random();

        int id = random.nextInt(2);

        int[] array = {R.mipmap.c2,R.mipmap.c5};

        return array[id];

    }
}
