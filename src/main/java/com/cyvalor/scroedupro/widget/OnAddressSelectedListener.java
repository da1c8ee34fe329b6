/*
 * Receives AddressSelector's result: one object per level, built from that row's id and name.
 */
package com.cyvalor.scroedupro.widget;

import com.cyvalor.scroedupro.entity.City;
import com.cyvalor.scroedupro.entity.County;
import com.cyvalor.scroedupro.entity.Province;
import com.cyvalor.scroedupro.entity.Street;

/**
 * 地址选择完成；选到没有下级的一级时，其后各级为 null
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street);
}
