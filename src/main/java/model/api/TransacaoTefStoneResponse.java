/*
 * Wraps an AuthorizeResponse in a public field, set through a chainable setter that returns this.
 */
package model.api;

import milenial.stone.response.AuthorizeResponse;

public class TransacaoTefStoneResponse {

    public AuthorizeResponse authorize_response;

    public TransacaoTefStoneResponse setAuthorizeResponse(AuthorizeResponse value){ this.authorize_response = value; return this;}
}
