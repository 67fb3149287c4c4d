/*
 * Hotel expense type; all behavior comes from TeaExpBase unchanged.
 */
package exc.tea;

class TcpHotel extends TeaExpBase {

}
