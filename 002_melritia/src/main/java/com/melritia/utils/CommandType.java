/*
 * Lists the operation kinds a Command can carry. Each trailing number equals the constant's
 * ordinal(), from 0 to 27, so reordering constants shifts those numbers.
 */
package com.melritia.utils;

/**
 *
 * Commands type used by protocol
 */
public enum CommandType {
  VALUE, //0
  LOAD_LIBRARY, //1
  INVOKE_STATIC_METHOD, //2
  GET_STATIC_FIELD, //3
  SET_STATIC_FIELD, //4
  CREATE_INSTANCE, //5
  GET_TYPE, //6
  REFERENCE, //7
  GET_MODULE, //8
  INVOKE_INSTANCE_METHOD, //9
  EXCEPTION, //10
  HEART_BEAT, //11
  CAST, //12
  GET_INSTANCE_FIELD, //13
  OPTIMIZE, //14
  GENERATE_LIB, //15
  INVOKE_GLOBAL_METHOD, //16
  DESTRUCT_REFERENCE, //17
  ARRAY_REFERENCE, //18
  ARRAY_GET_ITEM, //19
  ARRAY_GET_SIZE, //20
  ARRAY_GET_RANK, //21
  ARRAY_SET_ITEM, //22
  ARRAY, //23
  RETRIEVE_ARRAY, //24
  SET_INSTANCE_FIELD, //25
  INVOKE_GENERIC_STATIC_METHOD, //26
  INVOKE_GENERIC_METHOD //27
}
