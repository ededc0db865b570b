/*
 * Data holder for one stats row with three item slots, each carrying a resource id, tip text,
 * count, completion value and make id, plus one row-wide count.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.adapters;

public class MakeStatRow {
    public int item1ResId;
    public int item2ResId;
    public int item3ResId;

    public String item1Tip;
    public String item2Tip;
    public String item3Tip;

    public int item1Count;
    public int item2Count;
    public int item3Count;

    public int item1Completion;
    public int item2Completion;
    public int item3Completion;

    public int count;

    public int item1MakeId;
    public int item2MakeId;
    public int item3MakeId;
}
