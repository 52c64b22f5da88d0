/*
 * Stand-in for Daruma's DarumaFramework printer library (libDarumaFrameWork.so), for SystemBridge runs
 * without a printer. The port given to regPortaComunicacao is a file path (absolute, or relative to the
 * current folder); printing calls append what they are given to that file. Built by stubs/start.sh into
 * lib/libDarumaFrameWork.so. All functions return 1 when ok, 0 on error.
 */
#include "porta.h"

static char produto[256];
static char velocidade[64];

static int guardar(char *destino, size_t tamanho, const char *valor)
{
    if (valor == NULL || strlen(valor) >= tamanho)
        return 0;
    strcpy(destino, valor);
    return 1;
}

int eDefinirProduto(const char *p)
{
    return guardar(produto, sizeof produto, p);
}

int regPortaComunicacao(const char *p)
{
    if (p == NULL || p[0] == '\0')
        return 0;
    return guardar(porta, sizeof porta, p);
}

int regVelocidade(const char *v)
{
    return guardar(velocidade, sizeof velocidade, v);
}

int iEnviarBMP(const char *arquivo)
{
    FILE *f;
    int ok;
    if (porta[0] == '\0' || arquivo == NULL)
        return 0;
    f = fopen(porta, "ab");
    if (f == NULL)
        return 0;
    ok = fprintf(f, "[BMP %s]\n", arquivo) > 0;
    return (fclose(f) == 0 && ok) ? 1 : 0;
}

int iImprimirTexto(const char *texto, int tam)
{
    size_t n;
    if (texto == NULL)
        return 0;
    n = strlen(texto);
    if (tam > 0 && (size_t)tam < n)
        n = (size_t)tam;
    return anexar(texto, n);
}
