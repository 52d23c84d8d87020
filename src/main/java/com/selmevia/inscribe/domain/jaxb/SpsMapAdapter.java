package com.selmevia.inscribe.domain.jaxb;

import com.selmevia.inscribe.domain.Sps;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes the SPS map of a collection as a list of SPS entries, and rebuilds the map (keyed by the
 * SPS key) when reading.
 */
public class SpsMapAdapter extends XmlAdapter<SpsList, Map<String, Sps>> {

	@Override
	public Map<String, Sps> unmarshal(SpsList v) {
		if (v == null)
			return null;
		Map<String, Sps> map = new HashMap<String, Sps>();
		for (Sps sps : v.getSpsList()) {
			// Entries that share an SPS key collapse into one, and the last one read wins.
			map.put(sps.getSpsKey(), sps);
		}
		return map;
	}

	@Override
	public SpsList marshal(Map<String, Sps> v) {
		if (v == null)
			return null;
		SpsList list = new SpsList();
		// The entries are written in the map's iteration order.
		list.getSpsList().addAll(v.values());
		return list;
	}
}
