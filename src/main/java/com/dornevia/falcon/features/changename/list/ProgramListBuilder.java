/*
 * Builds the fixed list of program types offered on the change screen and picks which one starts
 * selected. Both methods take the same arguments, and findSelectedItem rebuilds the list on each
 * call, so the item it returns is a separate object that matches a row of the shown list only by
 * key.
 */
package com.dornevia.falcon.features.changename.list;

import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.features.changename.list.model.ProgramItem;

import java.util.ArrayList;
import java.util.List;

public class ProgramListBuilder {

    /**
     * The fixed part holds 24 types; a non-focus program with a current type gets that type added
     * first, making 25, and if it is also one of the fixed types it appears twice.
     */
    public static List<ProgramItem> buildList(boolean isFocus, Integer currentProgram) {

        List<ProgramItem> items = new ArrayList<>();

        if (!isFocus && currentProgram != null) {
            items.add(new ProgramItem(currentProgram));
        }

        items.add(new ProgramItem(ProgramType.Favorite.getCode()));
        items.add(new ProgramItem(ProgramType.Normal.getCode()));
        items.add(new ProgramItem(ProgramType.Master.getCode()));

        items.add(new ProgramItem(ProgramType.Speech.getCode()));
        items.add(new ProgramItem(ProgramType.Outdoor.getCode()));
        items.add(new ProgramItem(ProgramType.Nature.getCode()));
        items.add(new ProgramItem(ProgramType.Calm.getCode()));
        items.add(new ProgramItem(ProgramType.Relaxation.getCode()));
        items.add(new ProgramItem(ProgramType.Comfort.getCode()));
        items.add(new ProgramItem(ProgramType.Work.getCode()));
        items.add(new ProgramItem(ProgramType.Classroom.getCode()));
        items.add(new ProgramItem(ProgramType.Restaurant.getCode()));
        items.add(new ProgramItem(ProgramType.Cafeteria.getCode()));
        items.add(new ProgramItem(ProgramType.Sport.getCode()));
        items.add(new ProgramItem(ProgramType.TV.getCode()));
        items.add(new ProgramItem(ProgramType.Noise.getCode()));
        items.add(new ProgramItem(ProgramType.Crowd.getCode()));
        items.add(new ProgramItem(ProgramType.Concert.getCode()));
        items.add(new ProgramItem(ProgramType.Traffic.getCode()));

        items.add(new ProgramItem(ProgramType.One.getCode()));
        items.add(new ProgramItem(ProgramType.Two.getCode()));
        items.add(new ProgramItem(ProgramType.Three.getCode()));
        items.add(new ProgramItem(ProgramType.Four.getCode()));
        items.add(new ProgramItem(ProgramType.Five.getCode()));

        return items;
    }

    /**
     * Returns the first item whose key equals currentProgram, or a new Favorite item when none
     * matches; for example, with isFocus false and the Speech code, the Speech item inserted at
     * the top is found first.
     */
    public static ProgramItem findSelectedItem(boolean isFocus, Integer currentProgram) {
        ProgramItem selectedItem = new ProgramItem(ProgramType.Favorite.getCode());
        for (ProgramItem item : buildList(isFocus, currentProgram)) {
            // currentProgram is unboxed for this comparison, so a null value throws here.
            if (item.getKey() == currentProgram) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem;

    }
}
