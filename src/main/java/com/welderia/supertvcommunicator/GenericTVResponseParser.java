/*
 * Declares the parsing steps that a concrete TV parser must supply, one per message kind, each
 * turning raw message text into an untyped result object that callers must cast to the type the
 * subclass produces.
 */
package com.welderia.supertvcommunicator;

/**
 * Package-private and abstract, so only subclasses in this package can provide these parsers.
 */
abstract class GenericTVResponseParser
  {
     abstract Object parseGetVolumeResponse(String msg);  
     abstract Object parseGetProgramResponse(String msg);  
     abstract Object parseGetActiveChannelListResponse(String msg);  
     abstract Object parseGetSpecialPortalAppsResponse(String msg);  
     abstract Object parseGetRecordListResponse(String msg);
     abstract Object parseAddRecordResponse(String msg);
     abstract Object parseDeleteRecordResponse(String msg);  
     abstract Object parseGetReminderListResponse(String msg);
     abstract Object parseAddReminderResponse(String msg); 
     abstract Object parseDeleteReminderResponse(String msg);   
     abstract Object parseSetBrowserURLResponse(String msg);
     abstract Object parseStartFollowTVCommand(String msg);  
     abstract Object parseChangeChannelInfoCommand(String msg);
     abstract Object parseSetFollowTVDeviceStatusCommand(String msg);
     abstract Object parseGetStateResponse(String msg);
  }
