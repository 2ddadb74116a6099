package com.fenberia.coffice.base;

import android.support.v4.app.Fragment;

/**
 * Description: 基本Fragment
 */
public class BaseFragment extends Fragment{
}
