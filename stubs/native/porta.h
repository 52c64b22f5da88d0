/*
 * Shared by the printer library stand-ins (mp2032.c, darumaframework.c): the "port" is a file path
 * (absolute, or relative to the current folder), and printing appends to it.
 */
#include <stdio.h>
#include <string.h>

static char porta[4096];

/* Appends len bytes to the port file; 1 ok, 0 when no port or it can't be written. */
static int anexar(const char *dados, size_t len)
{
    FILE *f;
    if (porta[0] == '\0' || dados == NULL)
        return 0;
    f = fopen(porta, "ab");
    if (f == NULL)
        return 0;
    if (len > 0 && fwrite(dados, 1, len, f) != len) {
        fclose(f);
        return 0;
    }
    return fclose(f) == 0 ? 1 : 0;
}
