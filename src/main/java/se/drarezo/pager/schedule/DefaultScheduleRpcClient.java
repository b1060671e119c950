/*
 * Sends schedule requests through an RpcClient scope and turns the JSON replies into DTOs or
 * result codes. onCreate must run before any request, because it creates the scope that every call
 * uses; onDestroy releases it. The write calls send the user and the time in epoch milliseconds.
 * They map the reply's "error" value as 0 to OK, 1 to COMMUNICATION_FAULT and 2 to CONFLICT. A
 * null reply, any other error value, a JSONException or an interruption all end as
 * COMMUNICATION_FAULT, or as null for the read calls.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public class DefaultScheduleRpcClient {
    private final String TAG = "ScheduleClient";

    /**
     * setPart maps an error of 0 to OK and any other value to CONFLICT.
     */
    public enum PartSelectionResult {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    public enum AssignActionResultCode {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    /**
     * assignedId is 0 whenever the code is not OK. beginAction and deassignAction send the id back
     * under the key "assignedId".
     */
    public class AssignActionResult {
        public AssignActionResult(AssignActionResultCode resultCode, int assignedId) {

            this.resultCode = resultCode;
            this.assignedId = assignedId;
        }

        private AssignActionResultCode resultCode;
        private int assignedId;

        public AssignActionResultCode getResultCode() {
            return resultCode;
        }

        public int getAssignedId() {
            return assignedId;
        }
    }

    public enum BeginActionResultCode {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    /**
     * On OK, actionStartId is the value that finishAction sends.
     */
    public class BeginActionResult {
        public BeginActionResult(BeginActionResultCode resultCode, int actionStartId) {

            this.resultCode = resultCode;
            this.actionStartId = actionStartId;
        }

        private BeginActionResultCode resultCode;
        private int actionStartId;

        public BeginActionResultCode getResultCode() {
            return resultCode;
        }

        public int getActionStartId() {
            return actionStartId;
        }
    }

    public enum FinishActionResultCode {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    public enum DismissReminderResultCode {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    public enum DeassignActionResultCode {
        OK,
        CONFLICT,
        COMMUNICATION_FAULT
    }

    private final RpcClient client;
    /**
     * The scope is null until onCreate. Any request, or onDestroy, called before onCreate throws
     * NullPointerException.
     */
    private RpcClient.RpcScope scope;

    private final IBxoLog bxoLog;

    @Inject
    public DefaultScheduleRpcClient(RpcClient client, IBxoLog bxoLog) {
        this.client = client;
        this.bxoLog = bxoLog;
    }

    public void onCreate() {
        scope = client.createScope();
    }

    public void onDestroy() {
        scope.destroy();
    }


    public PartDto[] getParts() {
        bxoLog.log(2, TAG, "Downloading parts list");

        try {
            // The empty string is passed as the argument to this request.
            JSONObject result = scope.callRpc("PL_GET_PARTS", "");

            // A null reply and a JSONException both end in a null return, so callers cannot tell
            // them apart.
            if (result != null) {
                JSONArray partsArray = result.getJSONArray("parts");
                PartDto[] parts = new PartDto[partsArray.length()];
                for (int i = 0; i < partsArray.length(); ++i) {
                    JSONObject json = partsArray.getJSONObject(i);
                    parts[i] = new PartDto(json.getInt("id"), json.getString("name"));
                }
                return parts;
            } else {
                bxoLog.log(4, TAG, "GET_PARTS returned null");
            }
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for code further up the stack.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            bxoLog.log(5, TAG,"Exception while downloading parts. " + e.toString());
        }
        return null;
    }

    public PartSelectionResult setPart(int partId) {
        bxoLog.log(2, TAG, "Selecting part " + partId);

        try {
            // The body is built by string concatenation, which gives valid JSON because partId is
            // an int, for example {"partId":7}.
            JSONObject response = scope.callRpc("PL_SET_PART", "{\"partId\":" + partId + "}");

            if (response == null) {
                return PartSelectionResult.COMMUNICATION_FAULT;
            }

            int error = response.getInt("error");

            // Unlike the other calls, any nonzero error here counts as CONFLICT, not as a
            // communication fault.
            if (error == 0) {
                return PartSelectionResult.OK;
            } else {
                return PartSelectionResult.CONFLICT;
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PartSelectionResult.COMMUNICATION_FAULT;
    }

    public AssignActionResult assignAction(int decidedId, String user, Date time) {
        try {
            JSONObject message = new JSONObject();
            message.put("decidedId", decidedId);
            message.put("user", user);
            // A null time throws NullPointerException out of the method, because only
            // InterruptedException and JSONException are caught.
            message.put("time", time.getTime());

            String messageString = message.toString();

            bxoLog.log(2, TAG, "Assigning action " + decidedId + " to '" + user + "'");
            JSONObject result = scope.callRpc("PL_ASSIGN_ACTION", messageString);

            if (result != null) {
                int error = result.getInt("error");
                if (error == 0) {
                    // assignedId is read only on success. If it is missing, the JSONException
                    // leads to COMMUNICATION_FAULT.
                    return new AssignActionResult(AssignActionResultCode.OK, result.getInt("assignedId"));
                } else if (error == 1) {
                    return new AssignActionResult(AssignActionResultCode.COMMUNICATION_FAULT, 0);
                } else if (error == 2) {
                    // Error values other than 0, 1 or 2 drop out of this chain to the
                    // COMMUNICATION_FAULT return at the end.
                    return new AssignActionResult(AssignActionResultCode.CONFLICT, 0);
                }
            } else {
                bxoLog.log(4, TAG,"Sync failed - network error?");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new AssignActionResult(AssignActionResultCode.COMMUNICATION_FAULT, 0);
    }

    public ActionsDto getActions() {
        bxoLog.log(2, TAG, "Downloading actions");

        try {
            JSONObject result = scope.callRpc("PL_GET_ACTIONS", "");

            if (result != null) {
                // version is read from the top level of the reply; every other field comes from
                // the nested "data" object.
                JSONObject data = result.getJSONObject("data");

                ActionsDto schedule = new ActionsDto();
                schedule.setVersion(result.getInt("version"));
                schedule.setUser(data.getString("user"));
                schedule.setTimeZone(data.getString("timeZoneId"));
                schedule.setFrom(data.getLong("from"));
                schedule.setTo(data.getLong("to"));

                // activeParts has the same id/name layout as the parts list in getParts.
                JSONArray activePartsArray = data.getJSONArray("activeParts");
                PartDto[] activeParts = new PartDto[activePartsArray.length()];
                for (int i = 0; i < activePartsArray.length(); ++i) {
                    JSONObject json = activePartsArray.getJSONObject(i);
                    PartDto part = new PartDto(json.getInt("id"), json.getString("name"));
                    activeParts[i] = part;
                }
                schedule.setActiveParts(activeParts);
                // Parsing of the actions is left to ScheduleDeserializer. A JSONException thrown
                // there also makes this method return null.
                schedule.setActions(ScheduleDeserializer.deserializeActionArray(data.getJSONArray("actions")));

                return schedule;
            } else {
                bxoLog.log(4, TAG, "GET_ACTIONS returned null");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BeginActionResult beginAction(int decidedId, int assignedId, String user, Date time) {
        try {
            JSONObject message = new JSONObject();
            message.put("decidedId", decidedId);
            message.put("assignedId", assignedId);
            message.put("user", user);
            message.put("time", time.getTime());

            String messageString = message.toString();

            bxoLog.log(2, TAG, "Starting action " + decidedId + " by '" + user + "'");
            JSONObject result = scope.callRpc("PL_BEGIN_ACTION", messageString);

            if (result != null) {
                int error = result.getInt("error");
                if (error == 0) {
                    // On OK, the reply's actionStartId is returned; finishAction later uses it to
                    // name this started action.
                    return new BeginActionResult(BeginActionResultCode.OK, result.getInt("actionStartId"));
                } else if (error == 1) {
                    return new BeginActionResult(BeginActionResultCode.COMMUNICATION_FAULT, 0);
                } else if (error == 2) {
                    return new BeginActionResult(BeginActionResultCode.CONFLICT, 0);
                }
            } else {
                bxoLog.log(5, TAG,"Sync failed - network error?");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new BeginActionResult(BeginActionResultCode.COMMUNICATION_FAULT, 0);
    }

    public FinishActionResultCode finishAction(int actionStartId, String user, Date time) {
        try {
            JSONObject message = new JSONObject();
            // The started action is named by the id from beginAction, not by decidedId.
            message.put("actionStartId", actionStartId);
            message.put("user", user);
            message.put("time", time.getTime());

            String messageString = message.toString();

            bxoLog.log(2, TAG, "Finishing action started as " + actionStartId + " by '" + user + "'");
            JSONObject result = scope.callRpc("PL_FINISH_ACTION", messageString);

            if (result != null) {
                int error = result.getInt("error");
                if (error == 0) {
                    return FinishActionResultCode.OK;
                } else if (error == 1) {
                    return FinishActionResultCode.COMMUNICATION_FAULT;
                } else if (error == 2) {
                    return FinishActionResultCode.CONFLICT;
                }
            } else {
                bxoLog.log(4, TAG,"Sync failed - network error?");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FinishActionResultCode.COMMUNICATION_FAULT;
    }

    public DismissReminderResultCode dismissReminder(int reminderId, String user, Date time) {
        try {
            JSONObject message = new JSONObject();
            // The reminder is named only by its id, with the user and time.
            message.put("reminderId", reminderId);
            message.put("user", user);
            message.put("time", time.getTime());

            String messageString = message.toString();

            bxoLog.log(2, TAG, "Dismissing reminder " + reminderId);
            JSONObject result = scope.callRpc("PL_DISMISS_REMINDER", messageString);

            if (result != null) {
                int error = result.getInt("error");
                if (error == 0) {
                    return DismissReminderResultCode.OK;
                } else if (error == 1) {
                    return DismissReminderResultCode.COMMUNICATION_FAULT;
                } else if (error == 2) {
                    return DismissReminderResultCode.CONFLICT;
                }
            } else {
                bxoLog.log(4, TAG,"Sync failed - network error?");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DismissReminderResultCode.COMMUNICATION_FAULT;
    }

    public DeassignActionResultCode deassignAction(int assignId, String user, Date time) {
        try {
            JSONObject message = new JSONObject();
            // The assignId parameter is sent under the key "assignedId", the same key beginAction
            // uses.
            message.put("assignedId", assignId);
            message.put("user", user);
            message.put("time", time.getTime());

            String messageString = message.toString();

            bxoLog.log(2, TAG, "Rejecting action " + assignId);
            JSONObject result = scope.callRpc("PL_DEASSIGN_ACTION", messageString);

            if (result != null) {
                int error = result.getInt("error");
                if (error == 0) {
                    return DeassignActionResultCode.OK;
                } else if (error == 1) {
                    return DeassignActionResultCode.COMMUNICATION_FAULT;
                } else if (error == 2) {
                    return DeassignActionResultCode.CONFLICT;
                }
            } else {
                bxoLog.log(4, TAG,"Sync failed - network error?");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DeassignActionResultCode.COMMUNICATION_FAULT;
    }
}
