#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is absent, starts it, and creates the database
# and user that the tests and the example connect with (see src/test/resources/xsql.properties).
# Safe to run twice.
set -euo pipefail
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS xsql;
CREATE USER IF NOT EXISTS 'xsql'@'127.0.0.1' IDENTIFIED BY 'xsql';
GRANT ALL ON xsql.* TO 'xsql'@'127.0.0.1';
SQL
