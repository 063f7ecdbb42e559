#!/bin/bash
# Stops the stand-ins for the VPN provider's OpenVPN servers that start.sh started (by their pid
# files).
RUN_DIR=${VPN_STUB_DIR:-/tmp/drarania-vpn-server}
for PID_FILE in "$RUN_DIR"/server-*.pid; do
	[ -f "$PID_FILE" ] || continue
	PID=$(cat "$PID_FILE")
	if kill "$PID" 2>/dev/null; then
		for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
		echo "openvpn server $PID stopped"
	fi
	rm -f "$PID_FILE"
done
