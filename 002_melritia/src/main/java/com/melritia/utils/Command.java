/*
 * Holds one message passed between runtimes: a RuntimeName, a CommandType and an Object array
 * payload. The static factories wrap a result as a VALUE or REFERENCE command, or pass an array
 * through as an ARRAY command. The drop, add and prepend methods build a new command and leave
 * this one unchanged. setPayload alone changes a command in place. Equality checks every payload
 * item, while hashing uses only the leading one or two items that the command type selects.
 */
package com.melritia.utils;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

/**
 *
 * This class represents commands communication between multiple runtimes
 */
public class Command {
  private final RuntimeName runtimeName;
  private final CommandType commandType;
  /**
   * The constructor always overwrites this empty default and stores the given array as is.
   */
  private Object[] payload = new Object[]{};

  public Command(
      RuntimeName runtimeName,
      CommandType commandType,
      Object[] payload) {
    this.runtimeName = runtimeName;
    this.commandType = commandType;
    this.payload = payload;
  }

  /**
   * Returns payload length
   *
   * @return int payload length
   */
  public int getPayloadSize() {
    return payload.length;
  }

  /**
   * Returns Commands payload, one item per line
   */
  public String payloadToString() {
    StringBuilder sb = new StringBuilder();
    for (Object payloadItem : payload) {
      sb.append(payloadItem);
      // One platform separator follows every item, including the last; an empty payload gives an
      // empty string.
      sb.append(System.getProperty("line.separator"));
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return runtimeName + " " + commandType + " " + Arrays.toString(payload);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Command that = (Command) o;
    // Arrays.equals compares item by item, so separate arrays with equal contents still make the
    // commands equal.
    return runtimeName == that.runtimeName && commandType == that.commandType
        && Arrays.equals(payload, that.payload);
  }

  public static Command createResponse(Object response, RuntimeName runtimeName) {
    return new Command(runtimeName, CommandType.VALUE, new Object[]{response});
  }

  public static Command createReference(Object response, RuntimeName runtimeName) {
    return new Command(runtimeName, CommandType.REFERENCE, new Object[]{response});
  }

  public static Command createArrayResponse(Object[] response, RuntimeName runtimeName) {
    return new Command(runtimeName, CommandType.ARRAY, response);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(this.runtimeName, commandType);
    // Equal commands share their whole payload, hence also the hashed prefix, so hashing only that
    // prefix keeps equal commands at equal hashes.
    result = 31 * (result + Arrays.hashCode(getHashablePayload()));
    return result;
  }

  /**
   * Example: an INVOKE_STATIC_METHOD payload {t, "run", 1} hashes as {t, "run"}. VALUE-like types
   * need at least one item and the two-item types at least two. Unlisted types such as REFERENCE
   * or ARRAY throw, so hashCode throws for them.
   */
  private Object[] getHashablePayload() {
    switch (commandType) {
      case VALUE:
      case LOAD_LIBRARY:
      case CREATE_INSTANCE:
      case GET_TYPE:
        return new Object[]{payload[0]};
      case GET_STATIC_FIELD:
      case SET_STATIC_FIELD:
      case GET_MODULE:
      case INVOKE_STATIC_METHOD:
      case INVOKE_INSTANCE_METHOD:
        return new Object[]{payload[0], payload[1]};
      default:
        throw new RuntimeException(commandType + " payload size not implemented");
    }
  }

  public RuntimeName getRuntimeName() {
    return runtimeName;
  }

  public CommandType getCommandType() {
    return commandType;
  }

  public Object[] getPayload() {
    return payload;
  }

  public void setPayload(Object obj, int i) {
    payload[i] = obj;
  }

  /**
   * Drops first element of current payload and returns new command with the rest elements
   * @return new invocation command.
   */
  public Command dropFirstPayloadArg() {
    return new Command(runtimeName, commandType, Arrays.stream(payload).skip(1).toArray());
  }

  /**
   * Adds specified object to current command.
   * @param arg Argument to add
   * @return new command
   */
  public Command addArgToPayload(Object arg) {
    return new Command(runtimeName, commandType, Stream.concat(Arrays.stream(this.payload), Stream.of(arg)).toArray());
  }

  /**
   * Prepends specified object to payload of the command.
   * @param arg Argument to prepend.
   * @return new command
   */
  public Command prependArgumentToPayload(Object arg) {
    if (arg == null) {
      // A null argument is not added, and the new command shares this payload array, so setPayload
      // on either changes both.
      return new Command(runtimeName, commandType, this.payload);
    }
    return new Command(runtimeName, commandType, Stream.concat(Stream.of(arg), Arrays.stream(this.payload)).toArray());
  }
}
