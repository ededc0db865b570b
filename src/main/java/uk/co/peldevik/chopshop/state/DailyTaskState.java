/*
 * Holds the daily-task state as a singleton: a map of task definitions by id, one active task id
 * where 0 means none, and ordered lists of delayed and redeemable task ids. receiveState loads a
 * full server snapshot with the keys definitions, active, delayed and redeemable. getJsonStore and
 * receiveJsonStore persist the same data locally under different key names. Two kinds of weakly
 * held listener exist: DailyTasksHolder hears about whole-state reloads, and DailyTaskHolder is
 * registered per task id and called when taskDidInvalidate reports that task. getTasksForGarage
 * turns the ids into models in the order active, delayed, then redeemable.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class DailyTaskState extends State implements PersistableState{

    private static final String TAG = "CS:DailyTaskState";
    private static volatile DailyTaskState instance;

    /**
     * Double-checked creation as in the other state singletons; volatile on instance makes the
     * result visible to every thread.
     */
    public static DailyTaskState getInstance() {
        if (instance == null) {
            synchronized (GarageState.class) {
                if (instance == null) {
                    instance = new DailyTaskState();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the existing instance to its constructed state in place and drops all holders of both
     * kinds.
     */
    public static void clearInstance() {
        if (DailyTaskState.instance != null) {
            DailyTaskState.instance.activeTaskId = 0;
            DailyTaskState.instance.delayedTaskIds.clear();
            DailyTaskState.instance.redeemableTaskIds.clear();
            DailyTaskState.instance.taskDefinitions.clear();
            DailyTaskState.instance.dailyTasksViewHolders.clear();
            DailyTaskState.instance.dailyTaskViewHolders.clear();
        }
    }

    /**
     * Holders of the whole list, notified on every full reload.
     */
    private CopyOnWriteArraySet<WeakReference<DailyTasksHolder>> dailyTasksViewHolders;
    /**
     * Per-task holders keyed by task id; each id gets its own set, created on first registration.
     */
    private ConcurrentHashMap<Integer, CopyOnWriteArraySet<WeakReference<DailyTaskState.DailyTaskHolder>>> dailyTaskViewHolders;

    /**
     * 0 is the sentinel for no active task, and getTasksForGarage leaves it out.
     */
    private int activeTaskId;
    private CopyOnWriteArrayList<Integer> delayedTaskIds;
    private CopyOnWriteArrayList<Integer> redeemableTaskIds;
    private ConcurrentHashMap<Integer, DailyTask> taskDefinitions;

    protected DailyTaskState() {
        super();

        activeTaskId = 0;

        delayedTaskIds = new CopyOnWriteArrayList<>();
        redeemableTaskIds = new CopyOnWriteArrayList<>();
        taskDefinitions = new ConcurrentHashMap<>();

        dailyTasksViewHolders = new CopyOnWriteArraySet<>();
        dailyTaskViewHolders = new ConcurrentHashMap<>();
    }

    public void receiveState(JSONObject state) throws JSONException {
        //Definitions
        DailyTask currentModel, modelUpdate;
        // Definitions absent from the server array drop out, because only entries in the update
        // are copied into the new map.
        ConcurrentHashMap<Integer, DailyTask> updatedTaskDefinitions = new ConcurrentHashMap<>();
        //Existing models are updated in place so registered holders keep their references
        JSONArray definitionsObject = state.getJSONArray("definitions");
        for(int index = 0; index < definitionsObject.length(); index++) {
            modelUpdate = DailyTask.fromServer(definitionsObject.getJSONObject(index));
            // If the old map holds id 5 and the update carries ids 5 and 9, the object for 5 is
            // updated in place and 9 is inserted as the new object.
            currentModel = taskDefinitions.get(modelUpdate.id);
            if(currentModel != null) {
                currentModel.updateFromModel(modelUpdate);
                updatedTaskDefinitions.put(currentModel.id, currentModel);
            }else{
                updatedTaskDefinitions.put(modelUpdate.id, modelUpdate);
            }
        }
        // The map is swapped in only after the loop, so a JSONException partway leaves
        // taskDefinitions in place, though models earlier in the array may already have been
        // updated in place.
        this.taskDefinitions = updatedTaskDefinitions;

        //Active
        int activeTaskId = state.getInt("active");
        this.activeTaskId = activeTaskId;

        //Delayed task
        CopyOnWriteArrayList<Integer> delayedTaskIds = new CopyOnWriteArrayList<Integer>();
        JSONArray delayedTasks = state.getJSONArray("delayed");
        for(int index = 0; index < delayedTasks.length(); index++) {
            int delayedTaskId = delayedTasks.getInt(index);
            delayedTaskIds.add(delayedTaskId);
        }
        // Each id list is rebuilt and swapped in whole, keeping the server's order.
        this.delayedTaskIds = delayedTaskIds;

        //Redeemable tasks
        CopyOnWriteArrayList<Integer> redeemableTaskIds = new CopyOnWriteArrayList<>();
        JSONArray redeemableTasks = state.getJSONArray("redeemable");
        for(int index = 0; index < redeemableTasks.length(); index++) {
            int redeemableTaskId = redeemableTasks.getInt(index);
            redeemableTaskIds.add(redeemableTaskId);
        }
        this.redeemableTaskIds = redeemableTaskIds;

        // Fires after all four fields are set, so list holders read a consistent state; per-task
        // holders are not called here.
        notifyDailyTasksInvalidated();

        StateCoordinator.log(getClass(), "Full daily task state");
    }

    private void notifyDailyTasksInvalidated() {
        for(WeakReference<DailyTasksHolder> reference : dailyTasksViewHolders) {
            DailyTasksHolder holder = reference.get();
            if(holder != null) {
                holder.onChildrenInvalidated(this);
            }
        }
    }

    public interface DailyTasksHolder {

        /**
         * Called when the task-related state is invalidated
         */
        void onChildrenInvalidated(DailyTaskState state);
    }

    public interface DailyTaskHolder {

        /**
         * Called when the task model is invalidated
         */
        void onModelInvalidated();
    }

    public void registerHolder(DailyTasksHolder holder) {
        dailyTasksViewHolders.add(new WeakReference<>(holder));
    }

    public void unregisterHolder(DailyTasksHolder holder) {
        List<WeakReference<DailyTaskState.DailyTasksHolder>> flaggedForRemoval = new ArrayList<>();
        for(WeakReference<DailyTaskState.DailyTasksHolder> taskHolderWeakReference : dailyTasksViewHolders) {
            DailyTaskState.DailyTasksHolder other = taskHolderWeakReference.get();
            if(other == null || other == holder) {
                flaggedForRemoval.add(taskHolderWeakReference);
            }
        }
        if(flaggedForRemoval.size() != 0) {
            dailyTasksViewHolders.removeAll(flaggedForRemoval);
        }
    }

    /**
     * Active 3, delayed [7] and redeemable [2, 4] give [task 3, task 7, task 2, task 4]. An id
     * missing from taskDefinitions adds a null element, because the map's get returns null for it.
     */
    public List<DailyTask> getTasksForGarage() {
        List<DailyTask> tasks = new ArrayList<>();
        if(activeTaskId != 0) {
            DailyTask activeTask = taskDefinitions.get(activeTaskId);
            tasks.add(activeTask);
        }
        int delayedCount = delayedTaskIds.size();
        if(delayedCount > 0) {
            for(int delayedIndex = 0; delayedIndex < delayedCount; delayedIndex++) {
                int delayedTaskId = delayedTaskIds.get(delayedIndex);
                DailyTask delayedTask = taskDefinitions.get(delayedTaskId);
                tasks.add(delayedTask);
            }
        }
        int redeemableCount = redeemableTaskIds.size();
        if(redeemableCount > 0) {
            for(int redeemableIndex = 0; redeemableIndex < redeemableCount; redeemableIndex++) {
                int redeemTaskId = redeemableTaskIds.get(redeemableIndex);
                DailyTask redeemableTask = taskDefinitions.get(redeemTaskId);
                tasks.add(redeemableTask);
            }
        }

        return tasks;
    }

    public boolean taskIdIsDelayedTask(int id)
    {
        // The int is autoboxed, so contains compares by Integer value.
        return delayedTaskIds.contains(id);
    }

    /**
     * Entry point for a DailyTask to report its own change; only holders registered under task.id
     * hear about it.
     */
    public void taskDidInvalidate(DailyTask task)
    {
        notifyTaskInvalidated(task);
    }

    private void notifyTaskInvalidated(DailyTask task)
    {
        CopyOnWriteArraySet<WeakReference<DailyTaskState.DailyTaskHolder>> set = dailyTaskViewHolders.get(task.id);
        // No set means no holder ever registered for this id, so nothing happens.
        if (set != null) {
            for (WeakReference<DailyTaskState.DailyTaskHolder> dailyTaskHolderWeakReference : set) {
                DailyTaskState.DailyTaskHolder holder = dailyTaskHolderWeakReference.get();
                if (holder != null) {
                    holder.onModelInvalidated();
                }
            }
        }
    }

    public DailyTask getTaskById(int id)
    {
        return taskDefinitions.get(id);
    }

    public void registerHolder(int taskId, DailyTaskHolder holder)
    {
        // Creates the set for a task id on first use; later registrations for that id share it.
        CopyOnWriteArraySet<WeakReference<DailyTaskHolder>> holders = dailyTaskViewHolders.get(taskId);
        if(holders == null) {
            holders = new CopyOnWriteArraySet<>();
            dailyTaskViewHolders.put(taskId, holders);
        }
        holders.add(new WeakReference<>(holder));
    }

    /**
     * The set stays in the map even after its last holder is removed.
     */
    public void unregisterHolder(int taskId, DailyTaskHolder holder)
    {
        CopyOnWriteArraySet<WeakReference<DailyTaskState.DailyTaskHolder>> holders = dailyTaskViewHolders.get(taskId);
        if(holders != null) {
            List<WeakReference<DailyTaskState.DailyTaskHolder>> flaggedForRemoval = new ArrayList<>();
            for(WeakReference<DailyTaskState.DailyTaskHolder> taskHolderWeakReference : holders) {
                DailyTaskState.DailyTaskHolder other = taskHolderWeakReference.get();
                if(other == null || other == holder) {
                    flaggedForRemoval.add(taskHolderWeakReference);
                }
            }
            if(flaggedForRemoval.size() != 0) {
                holders.removeAll(flaggedForRemoval);
            }
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException
    {
        // Key names differ from receiveState: taskDefinitions, delayedTaskIds, redeemableTaskIds
        // and activeTaskId.
        JSONObject json = new JSONObject();
        // Task Definitions
        JSONArray taskDefinitionsArray = new JSONArray();
        // Definitions are written in the map's iteration order, not in id order or server order.
        for(Map.Entry<Integer, DailyTask> definition : taskDefinitions.entrySet()) {
            JSONObject taskDefinitionObject = definition.getValue().getJsonStore();
            taskDefinitionsArray.put(taskDefinitionObject);
        }
        json.put("taskDefinitions", taskDefinitionsArray);

        // Delayed task ids
        JSONArray delayedTaskIdsArray = new JSONArray();
        for(int index = 0; index < delayedTaskIds.size(); index++) {
            delayedTaskIdsArray.put(delayedTaskIds.get(index));
        }
        json.put("delayedTaskIds", delayedTaskIdsArray);

        // Redeemable Task Ids
        JSONArray redeemableTaskIdsArray = new JSONArray();
        for(int index = 0; index < redeemableTaskIds.size(); index++) {
            redeemableTaskIdsArray.put(redeemableTaskIds.get(index));
        }
        json.put("redeemableTaskIds", redeemableTaskIdsArray);

        // active taskId
        json.put("activeTaskId", activeTaskId);

        return json;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException
    {
        // Task Definitions
        JSONObject taskDefinitionObject;
        DailyTask task;
        JSONArray taskDefinitionsArray = json.getJSONArray("taskDefinitions");
        for(int index = 0; index < taskDefinitionsArray.length(); index++) {
            taskDefinitionObject = taskDefinitionsArray.getJSONObject(index);
            // Each definition becomes a new DailyTask filled from its stored JSON, so a model
            // already held under that id is replaced instead of updated in place as in
            // receiveState.
            task = new DailyTask();
            task.receiveJsonStore(taskDefinitionObject);
            taskDefinitions.put(task.id, task);
        }

        // Delayed task ids
        JSONArray delayedTaskIdsArray = json.getJSONArray("delayedTaskIds");
        for(int index = 0; index < delayedTaskIdsArray.length(); index++) {
            delayedTaskIds.add(delayedTaskIdsArray.getInt(index));
        }

        // Redeemable Task Ids
        JSONArray redeemableTaskIdsArray = json.getJSONArray("redeemableTaskIds");
        for(int index = 0; index < redeemableTaskIdsArray.length(); index++) {
            redeemableTaskIds.add(redeemableTaskIdsArray.getInt(index));
        }

        // active taskId
        activeTaskId = json.getInt("activeTaskId");

        // Only the list holders are told; per-task holders are not called on a restore.
        notifyDailyTasksInvalidated();
    }
}
