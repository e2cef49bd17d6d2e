/*
 * Empty response type that takes all of its content from BaseResponse.
 */
package com.sybetro;

public class BindCreditResponse extends BaseResponse {
}
