/*
 * Holds inventory filter criteria (tier numbers, part categories or a search term) and tests items
 * against them. Setting a term clears both sets, and adding a tier or a category or removing a
 * tier clears the term. matches accepts only PART items, and when a term is set, it matches on the
 * part name alone.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class InventoryFilterDefinition implements Serializable
{
	private Set<Integer> tierNos = new HashSet<Integer>();
	private Set<InventoryItem.Category> categories = new HashSet<InventoryItem.Category>();
	private String searchTerm = "";
	
	public InventoryFilterDefinition() { }
	
	public Set<Integer> getTierNos()
	{
		return tierNos;
	}
	
	public InventoryFilterDefinition addTierNo(int tier)
	{
		tierNos.add(tier);
		searchTerm = "";
		
		return this;
	}
	
	public InventoryFilterDefinition removeTierNo(int tier)
	{
		tierNos.remove(tier);
		searchTerm = "";
		
		return this;
	}
	
	public Set<InventoryItem.Category> getCategories()
	{
		return categories;
	}
	
	public InventoryFilterDefinition addCategory(InventoryItem.Category c)
	{
		categories.add(c);
		searchTerm = "";
		
		return this;
	}
	
	public InventoryFilterDefinition removeCategory(InventoryItem.Category c)
	{
		categories.remove(c);
		
		return this;
	}
	
	public String getSearchTerm()
	{
		return searchTerm;
	}
	
	public InventoryFilterDefinition setSearchTerm(String searchTerm)
	{
		// Lower-cased so it can be compared directly with part.nameLowercase in matches.
		this.searchTerm = searchTerm.toLowerCase();
		this.tierNos.clear();
		this.categories.clear();
		
		return this;
	}
	
	public boolean matches(InventoryItem item)
	{
		if (item == null)
			return false;
		
		if (!(item.type == InventoryItem.Type.PART))
			return false;
		
		VehicleUpgradePart part = item.asVehiclePart();
		
		// A non-empty term bypasses the tier and category checks; a name matches when it contains
		// the term, e.g. "turbo" matches "big turbo kit".
		if (searchTerm.length() != 0)
		{
			return (part.nameLowercase != null &&
					(part.nameLowercase.equals(searchTerm) ||
					 part.nameLowercase.contains(searchTerm)) ? true : false);
		}
		
		// An empty tier set places no limit on tier; the same holds for categories below.
		if(tierNos.size() != 0 &&
				!tierNos.contains(item.tier))
			return false;
		
		if(categories.size() != 0)
		{
			if(!categories.contains(part.category))
				return false;
		}
		
		return true;
	}
	
	public boolean isFiltering()
	{
		// Reports filtering only when no term is set and either some but not all five tiers are
		// chosen or a category is chosen; e.g. tiers {1, 2} give true, and all five tiers with no
		// categories give false.
		if (searchTerm.length() == 0)
		{
			if (tierNos.size() != 0 &&
					tierNos.size() != 5)
				return true;
			if (categories.size() != 0)
				return true;
		}
		
		return false;
	}
	
	public boolean isSearching()
	{
		return (searchTerm.length() != 0);
	}
}
